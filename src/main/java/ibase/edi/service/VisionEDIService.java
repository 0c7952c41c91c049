/*
 * Accepts EDI data over REST, returns file content and answers a liveness check, handing every
 * setData request to a new VisionEDIUtility whose handleRequest string becomes the response body.
 * Each of the two setData URL shapes has two handlers: one reads the raw JSON body with no token,
 * and the other reads the INPUT_DATA and TOKEN_ID form fields. The URL shapes differ only in where
 * serviceConfig comes from: a form field that defaults to "writeFile", or a trailing path segment.
 * No state is shared between calls, and every path answers HTTP 200, so callers must read the
 * outcome from the body.
 */
package ibase.edi.service;

import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.webService.RestAPIService;
import ibase.webitm.utility.VisionEDIUtility;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.json.JSONObject;

@Path("/EDIService")
public class VisionEDIService extends RestAPIService {

	/**
	 * JAX-RS picks this handler for requests sent as application/json. The whole body arrives as
	 * inputData, and the token passed on is always null.
	 */
	@POST
	@Path("/setData/{serviceName}/{enterprise}/{appId}")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public Response setDataForm(@PathParam("serviceName") String serviceName, @PathParam("enterprise") String enterprise, @PathParam("appId") String appId, @FormParam("serviceConfig") @DefaultValue("writeFile") String serviceConfig, String inputData, @Context HttpServletRequest request) throws Exception
	{
		String result = "";
		BaseLogger.log("2", null, null, "In VisionEDIService :: setDataForm without tokenID");
		// checkNull normalises serviceConfig before it is handed on. Only this handler applies it.
		serviceConfig = E12GenericUtility.checkNull(serviceConfig);
		VisionEDIUtility visionediutility = new VisionEDIUtility();
		result = visionediutility.handleRequest(serviceName, enterprise, appId, inputData, serviceConfig, null, request);
     	BaseLogger.log("2", null, null, "In VisionEDIService :: result : [" + result + "]");
		return Response.status(200).entity(result).build();
	}
  
	/**
	 * Handles the same URL when the request is not JSON, typically a form post, and reads both
	 * payload and token from form fields.
	 */
	@POST
	@Path("/setData/{serviceName}/{enterprise}/{appId}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response setDataForm(@PathParam("serviceName") String serviceName, @PathParam("enterprise") String enterprise, @PathParam("appId") String appId, @FormParam("serviceConfig") @DefaultValue("writeFile") String serviceConfig, @FormParam("INPUT_DATA") String inputData, @FormParam("TOKEN_ID") String tokenId, @Context HttpServletRequest request, @Context ServletContext context) throws Exception
	{
		String status = "";
		String message = "";
		String result = "";

		BaseLogger.log("2", null, null, "In VisionEDIService :: setDataForm with tokenID");
		// Only whether a token arrived is logged, never the token itself.
		BaseLogger.log("2", null, null, "In VisionEDIService :: tokenID:::" + (tokenId == null ? "null" : "[provided]"));
		JSONObject resultJson = new JSONObject();
		
		// A null token means the TOKEN_ID field was absent, and that request still goes to
		// handleRequest. Only a token that is present but empty is refused here.
		if(tokenId != null) {
			// An empty token returns {"Status":"Reject","Message":"Blank Token ID Passed."} at
			// once, without calling the utility. A token made only of spaces is not empty, so it
			// passes this check.
			if(tokenId.equals("") || tokenId.length() == 0) {
				status = "Reject";
				message = "Blank Token ID Passed.";
				resultJson.put("Status", status);
				resultJson.put("Message", message);
				result = resultJson.toString();
				return Response.status(200).entity(result).build();
			}
			VisionEDIUtility visionediutility = new VisionEDIUtility();
			result = visionediutility.handleRequest(serviceName, enterprise, appId, inputData, serviceConfig, tokenId, request);
			BaseLogger.log("2", null, null, "In VisionEDIService :: result : [" + result + "]");
		}else {
			VisionEDIUtility visionediutility = new VisionEDIUtility();
			result = visionediutility.handleRequest(serviceName, enterprise, appId, inputData, serviceConfig, tokenId, request);
			BaseLogger.log("2", null, null, "In VisionEDIService :: result : [" + result + "]");
		}
		// The status is 200 even when the request is rejected. Success or failure is carried only
		// in the JSON string.
		return Response.status(200).entity(result).build();
	}
	
	/**
	 * Works like the JSON handler above, except that serviceConfig is the fourth path segment, as
	 * in /setData/svc/ent/app/writeFile. That value is passed on without checkNull.
	 */
	@POST
	@Path("/setData/{serviceName}/{enterprise}/{appId}/{serviceConfig}")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public Response setDataPath(@PathParam("serviceName") String serviceName, @PathParam("enterprise") String enterprise, @PathParam("appId") String appId, @PathParam("serviceConfig") String serviceConfigFromPath, String inputData, @Context HttpServletRequest request) throws Exception
	{
		String result = "";
		BaseLogger.log("2", null, null, "In VisionEDIService :: setDataPath without tokenID");
		VisionEDIUtility visionediutility = new VisionEDIUtility();
		result = visionediutility.handleRequest(serviceName, enterprise, appId, inputData, serviceConfigFromPath, null, request);
     	BaseLogger.log("2", null, null, "In VisionEDIService :: result : [" + result + "]");
		return Response.status(200).entity(result).build();
	}
  
	/**
	 * Form counterpart for the four-segment URL. Its token handling matches the earlier form
	 * handler.
	 */
	@POST
	@Path("/setData/{serviceName}/{enterprise}/{appId}/{serviceConfig}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response setDataPath(@PathParam("serviceName") String serviceName, @PathParam("enterprise") String enterprise, @PathParam("appId") String appId, @PathParam("serviceConfig") String serviceConfigFromPath, @FormParam("INPUT_DATA") String inputData, @FormParam("TOKEN_ID") String tokenId, @Context HttpServletRequest request, @Context ServletContext context) throws Exception
	{
		String status = "";
		String message = "";
		String result = "";

		BaseLogger.log("2", null, null, "In VisionEDIService :: setDataPath with tokenID");
		BaseLogger.log("2", null, null, "In VisionEDIService :: tokenID:::" + (tokenId == null ? "null" : "[provided]"));
		JSONObject resultJson = new JSONObject();
		
		if(tokenId != null) {
			if(tokenId.equals("") || tokenId.length() == 0) {
				status = "Reject";
				message = "Blank Token ID Passed.";
				resultJson.put("Status", status);
				resultJson.put("Message", message);
				result = resultJson.toString();
				return Response.status(200).entity(result).build();
			}
			VisionEDIUtility visionediutility = new VisionEDIUtility();
			result = visionediutility.handleRequest(serviceName, enterprise, appId, inputData, serviceConfigFromPath, tokenId, request);
			BaseLogger.log("2", null, null, "In VisionEDIService :: result : [" + result + "]");
		}else {
			VisionEDIUtility visionediutility = new VisionEDIUtility();
			// Reached only when TOKEN_ID is absent, so tokenId is null here.
			result = visionediutility.handleRequest(serviceName, enterprise, appId, inputData, serviceConfigFromPath, tokenId, request);
			BaseLogger.log("2", null, null, "In VisionEDIService :: result : [" + result + "]");
		}
		return Response.status(200).entity(result).build();
	}

	// Returns the content of the given EDI file
	@GET
	@Path("/edifiles/{filePath}")
	@Produces(MediaType.TEXT_PLAIN)
	public String getFileContent(@PathParam("filePath") String filePath)
	{
		// A {filePath} template matches a single path segment, so the value carries no unencoded
		// slash. Whatever string ReadFileContent returns is sent back as plain text unchanged.
		VisionEDIUtility visionediutility = new VisionEDIUtility();
		String result = visionediutility.ReadFileContent(filePath);
		return result;
	}

	// To check REST API service status
	@GET
	@Path("/checkserver")
	@Produces(MediaType.TEXT_PLAIN)
	public Response checkServer()
	{
		// The fixed "Accept" body lets a caller confirm the service is deployed without touching
		// VisionEDIUtility.
		return Response.status(200).entity("Accept").build();
	}
}
