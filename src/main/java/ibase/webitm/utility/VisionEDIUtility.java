/*
 * Stores incoming EDI payloads as uniquely named UTF-8 text files, reads them back, and answers
 * each write request with a JSON status object. handleRequest and ReadFileContent both resolve
 * names against the folder from getEDIFilesDir. That folder is looked up on every call, so a
 * change to the system property applies to later calls. A write happens only when serviceConfig is
 * writeFile; any other value, null included, gets a Reject reply and no file.
 */
package ibase.webitm.utility;

import ibase.utility.BaseLogger;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class VisionEDIUtility {

	// EDI files folder: system property edi.files.dir, default edifiles under the working directory
	private File getEDIFilesDir()
	{
		return new File(System.getProperty("edi.files.dir", "edifiles"));
	}

	public String handleRequest(String serviceName, String enterprise, String appId, String inputData, String serviceConfig, String tokenId, HttpServletRequest request) throws Exception
	{
		String result = "";
		BaseLogger.log("2", null, null, "In VisionEDIUtility :: handleRequest serviceConfig : [" + serviceConfig + "]");
		JSONObject resultJson = new JSONObject();

		// Putting the constant first keeps a null serviceConfig on the Reject path instead of
		// throwing.
		if("writeFile".equals(serviceConfig)) {
			String fileName = "";
			File ediFilesDir = getEDIFilesDir();
			// mkdirs returns false when the folder already exists, so its result is ignored; if
			// the folder is still missing, createNewFile below throws.
			ediFilesDir.mkdirs();
			File ediFile = null;
			// A name already taken in the same millisecond is never overwritten: take the next free one
			do {
				// Example: Orders, E1 and APP1 give Orders_E1_APP1_, then the 17-digit millisecond
				// timestamp and .txt, so two writes in one millisecond build the same name.
				fileName = serviceName + "_" + enterprise + "_" + appId + "_" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + ".txt";
				ediFile = new File(ediFilesDir, fileName);
			} while(!ediFile.createNewFile());
			// A null inputData writes an empty file; UTF-8 matches the charset ReadFileContent
			// decodes with.
			Files.write(ediFile.toPath(), (inputData == null ? "" : inputData).getBytes(StandardCharsets.UTF_8));
			BaseLogger.log("2", null, null, "In VisionEDIUtility :: file written : [" + fileName + "]");
			resultJson.put("Status", "Accept");
			resultJson.put("Message", "EDI file written.");
			resultJson.put("FileName", fileName);
		}else {
			resultJson.put("Status", "Reject");
			resultJson.put("Message", "Unknown serviceConfig [" + serviceConfig + "].");
		}
		result = resultJson.toString();
		return result;
	}

	// Returns the content of the given EDI file, "" when it can't be read
	public String ReadFileContent(String filePath)
	{
		String result = "";
		try {
			// filePath is taken relative to the EDI folder; any failure, such as a missing file,
			// is logged and leaves the empty result.
			result = new String(Files.readAllBytes(new File(getEDIFilesDir(), filePath).toPath()), StandardCharsets.UTF_8);
		}catch(Exception e) {
			BaseLogger.log("2", null, null, "In VisionEDIUtility :: ReadFileContent error : [" + e + "]");
		}
		return result;
	}
}
