package com.lanvalix.fss.aasp.api.data;

/** Value object for an AASP verification response.
 * 
 * Example of a response from AASP:
 * <aasp-verification-rsp>
 *   <response>unidentifiedPending</response>
 *   <name>EXAMPLE DISTRICT</name>
 *   <emailAddress>contact@district.example</emailAddress>
 * </aasp-verification-rsp>
 *
 */
public class AASPVerificationVO {    
    
    /**
     * These strings, not the constant names, are the values matched by callers. Renaming a
     * constant is harmless, but editing its text changes the value every comparison sees.
     */
    public static final String ACTION_GIVE_ME_CURRENT_SERVER_STATUS = "giveMeCurrentServerStatus";
    public static final String ACTION_SET_INSTANCE_TO_TEST = "setInstanceToTest";
    public static final String ACTION_GIVE_ME_DISTRICT_EMAIL_ADRESS_ON_FILE_IF_IT_EXISTS = "giveMeDistrictEmailAddressOnFileIfItExists";
    public static final String ACTION_SEND_VERIFICATION_EMAIL_TO_DISTRICT_EMAIL_ON_FILE = "sendVerificationEmailToDistrictEmailOnFile";
    public static final String ACTION_SEND_VERIFICATION_EMAIL_TO_EMAIL_ADDRESS_PROVIDED = "sendVerificationEmailToEmailAddressProvided";
    public static final String ACTION_GIVE_ME_PREVIOUS_EMAIL_ADDRESS_USED = "giveMePreviousEmailAddressUsed";
    public static final String ACTION_RESEND_VERIFICATION_EMAIL_TO_PREVIOUS_EMAIL_ADDRESS_USED = "resendVerificationEmailToPreviousEmailAddressUsed";
    public static final String ACTION_EMAIL_VALIDATION = "emailValidation";
    
    /**
     * The response field holds one of the RESPONSE_ values, as in the sample element in the class
     * comment. Nothing here checks that a set value is one of them.
     */
    public static final String RESPONSE_IDENTIFIED_PRODUCTION = "identifiedProduction";
    public static final String RESPONSE_IDENTIFIED_TEST = "identifiedTest";
    
    public static final String RESPONSE_UNIDENTIFIED_PENDING = "unidentifiedPending"; //instance is already processing the identified process,but the user clicked on the process button again.
    public static final String RESPONSE_UNIDENTIFIED = "unidentified";
    
    public static final String RESPONSE_DISTRICT_EMAIL_ADDRESS_ON_FILE = "districtEmailAddressOnFile";
    public static final String RESPONSE_DISTRICT_EMAIL_ADDRESS_NOT_ON_FILE = "districtEmailAddressNotOnFile"; //for response of providing the district email account on file
    public static final String RESPONSE_PREVIOUS_EMAIL_ADDRESS_USED = "previousEmailAddressUsed"; //for response of returning the previous email address user provided.
    public static final String RESPONSE_EMAIL_WAS_SENT = "emailWasSent"; //for response of sending an email
    public static final String RESPONSE_EMAIL_VALIDATION_IS_VALID = "emailValidationIsValid"; //for response of validating email was successful by clicking on link in email
    public static final String RESPONSE_EMAIL_VALIDATION_IS_NOT_VALID = "emailValidationIsNotValid"; //for response of validating email was not successful by clicking on link in email.
    
    /**
     * errorMessage is a separate field, and no code here ties it to this value. Any response may
     * carry a message, or none.
     */
    public static final String RESPONSE_ERROR = "error";
    
    /**
     * The no-argument constructor leaves every field null, so readers must expect a null response.
     */
    private String response = null;
    private String name = null;
    private String emailAddress = null;
    private String errorMessage = null;
    
    public AASPVerificationVO() {
    }
    
    /**
     * Assigns through the setters, so any logic later added to a setter also applies to objects
     * built here.
     */
    public AASPVerificationVO( String response, String name, String emailAddress, String errorMessage ) {
        this.setResponse(response);
        this.setName( name );
        this.setEmailAddress( emailAddress );
        this.setErrorMessage(errorMessage);
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
     
}
