/*
 * Declares one method for each request that sends a body, each turning a model object or raw
 * values into the String sent to the server. JsonGeneratorJacksonImpl is the implementation shown.
 */
package ru.priridex.cesarconnect.data.dataprovider.generator;

import ru.priridex.cesarconnect.model.FeedBack;
import ru.priridex.cesarconnect.model.request.ChangePasswordInfo;
import ru.priridex.cesarconnect.model.request.Credential;
import ru.priridex.cesarconnect.model.request.ExecuteCommandInfo;
import ru.priridex.cesarconnect.model.request.UserInfo;

public interface JsonGenerator {

	public String generateLoginRequest(Credential credential);

	public String generateRemindPasswordRequest(UserInfo userInfo);

	public String generateChangePasswordRequest(ChangePasswordInfo passwordInfo);

	/**
	 * Takes a bare phone number instead of a model object, so the implementation builds this body
	 * by hand.
	 */
	public String generateSetPhoneNumberRequest(String phoneNumber);

	public String generateExecuteCommandRequest(ExecuteCommandInfo commandInfo);

	public String generateNotifyPushOkRequest(long vehicleId, String commandCode);

	public String generateFeedBackRequest(FeedBack feedBack);
}
