/*
 * Builds request bodies as JSON strings. The login, password-change and command bodies are
 * serialized from their model objects by one shared Jackson ObjectMapper. The remaining bodies are
 * assembled by concatenation, with every inserted value passed through escapeJson. Key names and
 * casing in the hand-built bodies are fixed in this class rather than taken from any model
 * mapping.
 */
package ru.priridex.cesarconnect.data.dataprovider.generator;

import java.io.IOException;
import java.io.StringWriter;

import org.codehaus.jackson.map.ObjectMapper;

import ru.priridex.cesarconnect.model.FeedBack;
import ru.priridex.cesarconnect.model.request.ChangePasswordInfo;
import ru.priridex.cesarconnect.model.request.Credential;
import ru.priridex.cesarconnect.model.request.ExecuteCommandInfo;
import ru.priridex.cesarconnect.model.request.UserInfo;

public class JsonGeneratorJacksonImpl implements JsonGenerator{
	/**
	 * Created once with default settings and reused by all three serializing methods.
	 */
	private ObjectMapper mapper = new ObjectMapper();

	@Override
	public String generateLoginRequest(Credential credential) {
		StringWriter outputWriter = new StringWriter();
		try {
			mapper.writeValue(outputWriter, credential);
		} catch (IOException e) {
			// An IOException yields null instead of propagating, so callers must check for null
			// before sending; the other two serializing methods behave the same way.
			return null;
		}
        return outputWriter.toString();
	}

	@Override
	public String generateRemindPasswordRequest(UserInfo userInfo) {
		return "{\"Login\": \"" + escapeJson(userInfo.getLogin()) + "\", "
				+ getUserEmailOrPassword(userInfo)
				+ "}";
	}

	private String getUserEmailOrPassword(UserInfo userInfo) {
		String phoneOrEmail = "";
		// Email wins whenever it is non-null and non-empty. Otherwise the Phone key is sent even
		// when the phone is null, and escapeJson then writes null as quoted text.
		if (userInfo.getEmail() != null && userInfo.getEmail().length() > 0) {
			phoneOrEmail = "\"Email\": \"" + escapeJson(userInfo.getEmail()) + "\"";
		} else {
			phoneOrEmail = "\"Phone\": \"" + escapeJson(userInfo.getPhone()) + "\"";
		}
		return phoneOrEmail;
	}

	@Override
	public String generateChangePasswordRequest(ChangePasswordInfo passwordInfo) {
		StringWriter outputWriter = new StringWriter();
		try {
			mapper.writeValue(outputWriter, passwordInfo);
		} catch (IOException e) {
			return null;
		}
		return outputWriter.toString();
	}

	@Override
	public String generateSetPhoneNumberRequest(String phoneNumber) {
		// An empty number still produces a body: {"NewPhoneNumber": ""}.
		return "{\"NewPhoneNumber\": \"" + escapeJson(phoneNumber) + "\"}";
	}

	@Override
	public String generateExecuteCommandRequest(ExecuteCommandInfo commandInfo) {
		StringWriter outputWriter = new StringWriter();
		try {
			mapper.writeValue(outputWriter, commandInfo);
		} catch (IOException e) {
			return null;
		}
		return outputWriter.toString();
	}

	@Override
	public String generateNotifyPushOkRequest(long vehicleId, String commandCode) {
		// The long id is written inside quotes, so id 42 with code X gives {"ObjectId": "42",
		// "CmdCode":"X"}.
		return "{\"ObjectId\": \"" + vehicleId + "\", \"CmdCode\":\"" + escapeJson(commandCode) + "\"}";
	}



	@Override
	public String generateFeedBackRequest(FeedBack feedBack) {


		// Keys here are lower camel case, unlike the capitalised keys in the other hand-built
		// bodies.
		return 	"{\"login\": \"" + escapeJson(feedBack.getLogin()) + "\", " +
				"\"deviceModel\":\"" + escapeJson(feedBack.getDeviceModel()) + "\", " +
				"\"systemName\":\"" + escapeJson(feedBack.getSystemName()) + "\", " +
				"\"systemVersion\":\"" + escapeJson(feedBack.getSystemVersion()) + "\", " +
				"\"appVersion\":\"" + escapeJson(feedBack.getAppBuild()) + "\", " +
				"\"appBuild\":\"" + escapeJson(feedBack.getAppVersion()) + "\", " +
				"\"comment\":\"" + escapeJson(feedBack.getComment()) + "\"}";


	}

	// Escapes a value for use inside a JSON string literal; null becomes "null".
	private static String escapeJson(Object value) {
		String text = String.valueOf(value);
		// The input length is only a capacity hint; escaped output can grow beyond it.
		StringBuilder builder = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Only the quote, the backslash and control characters below 0x20 are rewritten; every
			// other character, including non-ASCII, is copied unchanged.
			if (c == '"') {
				builder.append("\\\"");
			} else if (c == '\\') {
				builder.append("\\\\");
			} else if (c < 0x20) {
				builder.append("\\u").append(Integer.toHexString(0x10000 | c).substring(1));
			} else {
				builder.append(c);
			}
		}
		return builder.toString();
	}
}
