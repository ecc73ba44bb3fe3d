/*
 * Carries an HTTP status, a message key and its string parameters as a checked exception, and
 * converts between such exceptions and JAX-RS responses. On the sending side, toResponse passes a
 * ServiceException to the shared Mapper, which writes a JSON Payload with the exception's status.
 * Any other throwable becomes a 500 plain-text body holding its message chain. On the receiving
 * side, Mapper.fromResponse reads that JSON, or a plain-text key, back into a new
 * ServiceException. Only the key and parameters travel, and the localized text is rebuilt on each
 * side.
 */
package com.lanvalix.fss.destiny.rostering.api;

import com.lanvalix.fsc.ws.client.DeploymentMode;
import com.lanvalix.fsc.ws.client.ResponseMapper;
import com.lanvalix.fsc.ws.client.WebServiceUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceException extends Exception {

  private static final long serialVersionUID = 1L;

  private static final Logger logger = LoggerFactory.getLogger(ServiceException.class);
  /**
   * One Mapper instance is shared by every toResponse call.
   */
  private static Mapper mapper = new Mapper();

  public final static String RESOURCE_MESSAGES = "com.lanvalix.fss.aasp.messages";

  /**
   * Starts at 200 OK, but every constructor overwrites it with the given status.
   */
  private int status = Response.Status.OK.getStatusCode();
  private String messageKey = null;
  private String[] messageParameters = null;

  public ServiceException (javax.ws.rs.core.Response.Status status, String messageKey,
                           String... messageParameters) {
    this(status.getStatusCode(), messageKey, messageParameters);
  }

  public ServiceException (int status,
                           String messageKey,
                           String... messageParameters) {
    // Formatted without a locale; the key and raw parameters are kept so the Mapper can reformat
    // them for the caller's locale. The Object[] cast passes the array as the varargs array rather
    // than as one element.
    super(RosterMessages.format(messageKey, (Object[]) messageParameters));
    this.status = status;
    this.messageKey = messageKey;
    this.messageParameters = messageParameters;
  }

  public ServiceException (javax.ws.rs.core.Response.Status status, String messageKey,
                           Throwable cause, String... messageParameters) {
    this(status.getStatusCode(), messageKey, cause, messageParameters);
  }

  public ServiceException (int status,
                           String messageKey,
                           Throwable cause,
                           String... messageParameters) {
    super(RosterMessages.format(messageKey, (Object[]) messageParameters), cause);
    this.status = status;
    this.messageKey = messageKey;
    this.messageParameters = messageParameters;
  }

  public static Response toResponse (Throwable ex, Locale userLocale, MultivaluedMap<String, String> httpHeaders) {
    Response response = null;

    // isAssignableFrom also accepts subclasses of ServiceException. ex must not be null, since
    // ex.getClass() would throw a NullPointerException.
    if (ServiceException.class.isAssignableFrom(ex.getClass())) {
      response = mapper.mapToResponse((ServiceException) ex, userLocale, httpHeaders);
    } else {
      logger.error("Unexpected and unhandled error in webservice call", ex);
      Response.ResponseBuilder builder = Response.serverError();
      Throwable cause = ex;
      StringBuilder messageChain = new StringBuilder();
      // Walks the cause chain and writes one message per line. For example, "a" caused by "b"
      // gives "a\nb\n", and a null message is appended as "null".
      do {
        messageChain.append(cause.getMessage()).append("\n");
        cause = cause.getCause();
      } while (cause != null);
      // include the stack trace in the response for non-production modes
      if (DeploymentMode.getDeploymentMode() != DeploymentMode.PRODUCTION) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Autoflush makes the println calls inside printStackTrace push the trace into baos before
        // baos is read.
        ex.printStackTrace(new PrintWriter(baos, true));
        try {
          builder.entity(messageChain.toString() + "\n" + baos.toString("UTF-8"));
        } catch (UnsupportedEncodingException e) {
          logger.error("Unsupported encoding", ex);
        }
      } else {
        builder.entity(messageChain.toString());
      }
      builder.type("text/plain");
      response = builder.build();
    }

    return response;
  }

  public int getStatus () {
    return status;
  }

  public String getMessageKey () {
    return messageKey;
  }

  /**
   * Returns the stored array itself, so changes made by a caller show through the exception.
   */
  public String[] getMessageParameters () {
    return messageParameters;
  }

  /**
   * Gives the JSON body exchanged by the Mapper. The no-arg constructor and setters let Jackson
   * build it when fromResponse deserializes.
   */
  public static final class Payload {

    private String localizedMessage;
    private String messageKey;
    private String[] messageParameters;

    public Payload () {
    }

    public Payload (String localizedMessage, String messageKey, String[] messageParameters) {
      this.localizedMessage = localizedMessage;
      this.messageKey = messageKey;
      this.messageParameters = messageParameters;
    }

    public String getLocalizedMessage () {
      return localizedMessage;
    }

    public void setLocalizedMessage (String localizedMessage) {
      this.localizedMessage = localizedMessage;
    }

    public String getMessageKey () {
      return messageKey;
    }

    public void setMessageKey (String messageKey) {
      this.messageKey = messageKey;
    }

    public String[] getMessageParameters () {
      return messageParameters;
    }

    public void setMessageParameters (String[] messageParameters) {
      this.messageParameters = messageParameters;
    }

  }

  /**
   * Maps between ServiceException and HTTP responses in both directions, using one static Jackson
   * ObjectMapper for every call.
   */
  public static class Mapper extends ResponseMapper<ServiceException> {

    private final static Logger log = LoggerFactory.getLogger(ServiceException.class);
    private final static ObjectMapper jsonMapper = new ObjectMapper();

    public Mapper () {
    }

    @Override
    public Response.ResponseBuilder toResponse (ServiceException exception, Locale locale,
                                                MultivaluedMap<String, String> requestHeaders) {

      Response.ResponseBuilder response = Response.status(exception.getStatus());
      String messageKey = exception.getMessageKey();
      String[] messageParameters = exception.getMessageParameters();

      // Re-localizes with the request's locale instead of reusing the exception message, which was
      // formatted without one.
      String localizedMessage = RosterMessages.format(locale, messageKey, (Object[]) messageParameters);
      Payload payload = new Payload(localizedMessage, messageKey, messageParameters);
      try {
        response.type(MediaType.APPLICATION_JSON);
        response.entity(jsonMapper.writeValueAsString(payload));
      } catch (Exception ex) {
        log.error("Failed to serialize response to client", ex);
        response.type(MediaType.TEXT_PLAIN);
        response.entity(messageKey);
      }

      return response;
    }

    @Override
    public ServiceException fromResponse (int status, MultivaluedMap<String, String> responseHeaders, InputStream body) {
      String contentType = responseHeaders.getFirst(HttpHeaders.CONTENT_TYPE);
      if (contentType == null) {
        // header names are not case sensitive, so also try the upper case form
        contentType = responseHeaders.getFirst(HttpHeaders.CONTENT_TYPE.toUpperCase());
      }
      MediaType mediaType = WebServiceUtils.getMediaType(contentType);

      String messageKey = null;
      String[] messageParameters = null;

      try {
        // Only a parsed type equal to APPLICATION_JSON_TYPE takes the JSON branch. A null or any
        // other type is read as a plain-text key.
        if ((mediaType != null) && (mediaType.equals(MediaType.APPLICATION_JSON_TYPE))) {
          // The payload's localizedMessage is ignored here; the constructor below formats the key
          // again.
          Payload payload = jsonMapper.readValue(body, Payload.class);
          messageKey = payload.getMessageKey();
          messageParameters = payload.getMessageParameters();
        } else {
          // The whole body, decoded as UTF-8, becomes the message key, and no parameters are set.
          messageKey = new String(WebServiceUtils.readStream(null, body, -1), "UTF-8");
        }
      } catch (Exception ex) {
        // A read failure is logged and leaves key and parameters null, so the returned exception
        // still carries the HTTP status.
        log.error("Failed to deserialize from response", ex);
      }

      return new ServiceException(status, messageKey, messageParameters);
    }
  }

}
