import com.draratro.bdlive.BDLBootloaderData;
import com.draratro.system.CodeMessageResponse;
import com.draratro.update.Bootloader;

/**
 * Plays the calling Xlet's part: checks for the update of the kind named on
 * the command line, then performs it with the check's data.
 * 
 * Usage: UpdateExample app clientVersion | partial | full
 */
public class UpdateExample
{
	public static void main(String[] args)
	{
		Bootloader bootloader = new Bootloader("localhost", null,
				"UpdateExample/1.0", "0123456789abcdef");
		int clientVersion = args[0].equals("app") ? Integer.parseInt(args[1])
				: Bootloader.VERSION_APP_DEFAULT;

		System.out.println("Module version: " + bootloader.getModuleVersion());

		BDLBootloaderData data = args[0].equals("app") ? bootloader
				.checkAppUpdate(clientVersion) : args[0].equals("partial") ? bootloader
				.checkPartialUpdate() : bootloader.checkFullUpdate();
		print("Check", data.getResponse());

		CodeMessageResponse update = args[0].equals("app") ? bootloader
				.doAppUpdate(clientVersion, data) : args[0].equals("partial") ? bootloader
				.doPartialUpdate(data) : bootloader.doFullUpdate(data);
		print("Update", update);
	}

	private static void print(String step, CodeMessageResponse response)
	{
		System.out.println(new StringBuffer(step).append(": code ")
				.append(response.getCode()).append(", ")
				.append(response.getMessage()).toString());
	}
}
