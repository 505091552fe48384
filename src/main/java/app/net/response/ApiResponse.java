/*
 * Contract the mappers parse into: payload, message, status and success test.
 */
package app.net.response;

public interface ApiResponse<T> {

    T getData();

    String getMsg();

    int getStatus();

    boolean isSuccess();


}
