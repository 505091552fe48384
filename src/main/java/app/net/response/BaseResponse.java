/*
 * Default ApiResponse whose public fields are filled by Gson. Status 0 counts as success, and
 * getMsg returns an empty string instead of null.
 */
package app.net.response;

import java.io.Serializable;

public class BaseResponse<T> implements ApiResponse<T>, Serializable {

    public int status;
    public T data;
    public String msg;

    @Override
    public T getData() {
        return data;
    }

    @Override
    public String getMsg() {
        if (msg == null) {
            return "";
        }
        return msg;
    }


    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public boolean isSuccess(){
        // Any other status, such as 1, makes the mappers raise ApiExeption.
        return status == 0;
    }
}
