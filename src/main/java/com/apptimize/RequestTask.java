/*
 * Runs a RequestSender's send and turns its failures into callback calls. Connection refusals,
 * other socket errors, early end of stream and SSL errors each go to onFailure with status 0 and a
 * fixed message. Any other exception goes to onError. A RuntimeException that escapes these
 * handlers is logged as an error.
 */
package com.apptimize;

import java.io.EOFException;
import java.net.ConnectException;
import java.net.SocketException;

import javax.net.ssl.SSLException;

class RequestTask extends BaseTask
{
    private static final String[] STRINGS = {
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode("")
    };

    final RequestSender owner;

    RequestTask(RequestSender owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        try
        {
            // The inner catch Exception already takes runtime exceptions from send, so the outer
            // catch only sees ones thrown by the callbacks or logging in these handlers.
            try
            {
                owner.send();
            }
            catch (ConnectException e)
            {
                // ConnectException extends SocketException, so this handler must come first; after
                // the SocketException handler it would be unreachable and fail to compile.
                owner.callback.onFailure(0, STRINGS[2]);
            }
            catch (SocketException e)
            {
                Logger.debugRemote(RequestSender.TAG, STRINGS[4], e);
                owner.callback.onFailure(0, STRINGS[1]);
            }
            catch (EOFException e)
            {
                // Unlike the socket and SSL branches, this one logs without the exception object.
                Logger.debugRemote(RequestSender.TAG, STRINGS[3]);
                owner.callback.onFailure(0, STRINGS[6]);
            }
            catch (SSLException e)
            {
                Logger.debugRemote(RequestSender.TAG, STRINGS[8], e);
                owner.callback.onFailure(0, STRINGS[7]);
            }
            catch (Exception e)
            {
                // Everything else, including runtime exceptions from send, reaches onError with
                // the exception itself.
                Logger.debugRemote(RequestSender.TAG, STRINGS[5], e);
                owner.callback.onError(e);
            }
        }
        catch (RuntimeException re)
        {
            Logger.errorAlwaysRemote(RequestSender.TAG, STRINGS[0], re);
        }
    }

    // Reverses the XOR masking of the string constants.
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            // The keys 47, 43, 110, 120 and 89 repeat every five characters; index 5 uses 47
            // again.
            switch (i % 5)
            {
                case 0:
                    key = 47;
                    break;
                case 1:
                    key = 43;
                    break;
                case 2:
                    key = 110;
                    break;
                case 3:
                    key = 120;
                    break;
                default:
                    key = 89;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
