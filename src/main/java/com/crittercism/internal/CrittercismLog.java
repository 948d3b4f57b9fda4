package com.crittercism.internal;

import android.util.Log;

import com.crittercism.app.Crittercism;

import java.net.URL;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

final public class CrittercismLog {

  /**
   * Higher thresholds are more verbose. A level includes every level whose threshold is at or
   * below its own, so Info(300) includes Warning and Error but not PublicDebug(350).
   */
  public enum LogLevel {
    Silent(0),
    Error(100),
    Warning(200),
    Info(300),
    PublicDebug(350),
    InternalDebug(400);

    public boolean includes(LogLevel level) {
      return this.threshold >= level.threshold;
    }

    /**
     * A null level throws NullPointerException at the switch.
     */
    public static LogLevel fromLoggingLevel(Crittercism.LoggingLevel level) {
      switch (level) {
        case Silent:
          return Silent;
        case Error:
          return Error;
        case Warning:
          return Warning;
        case Info:
          return Info;
        // Debug and Verbose both map to PublicDebug, so InternalDebug is never reached through
        // this mapping.
        case Debug:
          return PublicDebug;
        case Verbose:
          return PublicDebug;
        default:
          return Warning;
      }
    }

    private int threshold;

    LogLevel(int threshold) {
      this.threshold = threshold;
    }
  }

  /**
   * Log target constants.
   */
  public static final class LogTarget {

      public static final int CONSOLE = 1;
      public static final int FILE = 2;
      public static final int NETWORK = 3;

      private static final int[] values = {
          CONSOLE,
          FILE,
          NETWORK
      };


      protected LogTarget() {};

  }

  public static int logTarget = LogTarget.CONSOLE;

  /**
   * Defaults to Info, so debug output stays off until setLoggingLevel raises the level.
   */
  private static LogLevel logLevel = LogLevel.Info;

  private static CrittercismLog INSTANCE = new CrittercismLog();

  public static void setLoggingLevel(Crittercism.LoggingLevel level) {
    logLevel = LogLevel.fromLoggingLevel(level);
  }

  /**
   * Publicly logs an error message.
   *
   * @param message The message to be logged.
   */
  public static void error(String message) {
    if (!logLevel.includes(LogLevel.Error))
      return;
    Log.e("Crittercism", message);
  }

  /**
   * Publicly logs an error message.
   *
   * @param message The message to be logged.
   * @param throwable The throwable to be logged.
   */
  public static void error(String message, Throwable throwable) {
    if (!logLevel.includes(LogLevel.Error))
      return;
    Log.e("Crittercism", message, throwable);
  }

  /**
   * Publicly logs a warning message.
   *
   * @param message The message to be logged.
   */
  public static void warn(String message) {
    if (!logLevel.includes(LogLevel.Warning))
      return;
    Log.w("Crittercism", message);
  }

  /**
   * Publicly logs a warning message.
   *
   * @param message The message to be logged.
   * @param throwable The throwable to be logged.
   */
  public static void warn(String message, Throwable throwable) {
    if (!logLevel.includes(LogLevel.Warning))
      return;
    Log.w("Crittercism", message, throwable);
  }

  /**
   * Publicly logs an info message.
   *
   * @param message The message to be logged.
   */
  public static void info(String message) {
    if (!logLevel.includes(LogLevel.Info))
      return;
    Log.i("Crittercism", message);
  }

  /**
   * Log SDK debug message.
   * The message is split into chunks so that Android's limit on line length does not truncate it.
   * @param message The message to be logged.
   */
  public static void publicDebug(String message) {

    if (!logLevel.includes(LogLevel.PublicDebug))
      return;

    // Each chunk ends just after the next newline if it falls within 4000 characters, otherwise at
    // 4000 characters. "ab\ncd" logs "ab\n" then "cd". A 9000-character line logs 4000, 4000,
    // 1000. An empty message logs nothing.
    final int CHUNK_SIZE = 4000;

    int p = 0;
    int q = 0;
    int len = message.length();

    while (p < len) {
      // q caches the next newline index at or after p. It is searched again only once p has moved
      // past it, and -1 stops any further search.
      if (q != -1 && p >= q) {
        q = message.indexOf('\n', p);
      }
      int end = p + CHUNK_SIZE;
      end = end < len ? end : len;
      if (q >= 0 && q + 1 < end) {
        end = q + 1;
      }
      Log.d("Crittercism", message.substring(p, end));
      p = end;
    }
  }

    /**
     * Log SDK debug message with a throwable.
     * @param message The message to be logged.
     * @param throwable The throwable to be logged.
     */
  public static void publicDebug(String message, Throwable throwable) {
    if (!logLevel.includes(LogLevel.PublicDebug))
      return;
    Log.d("Crittercism", message, throwable);
  }

  /**
   * Log SDK debug message for a throwable, using its message.
   * @param throwable The throwable to be logged.
   */
  public static void publicDebug(Throwable throwable) {
    if (!logLevel.includes(LogLevel.PublicDebug))
      return;
    Log.d("Crittercism", throwable.getMessage(), throwable);
  }

  /**
   * Log SDK internal debug message.
   * The message is split into chunks so that Android's limit on line length does not truncate it.
   * @param message The message to be logged.
   */
  public static void internalDebug(String message) {
    
    if (!logLevel.includes(LogLevel.InternalDebug))
      return;

  // Same splitting as publicDebug(String).
  final int CHUNK_SIZE = 4000;

  int p = 0;
  int q = 0;
  int len = message.length();

  while (p < len) {
    if (q != -1 && p >= q) {
      q = message.indexOf('\n', p);
    }
    int end = p + CHUNK_SIZE;
    end = end < len ? end : len;
    if (q >= 0 && q + 1 < end) {
      end = q + 1;
    }
    Log.d("Crittercism", message.substring(p, end));
    p = end;
  }
}

  /**
   * Log SDK internal debug message with a throwable.
   * @param message The message to be logged.
   * @param throwable The throwable to be logged.
   */
public static void internalDebug(String message, Throwable throwable) {
  if (!logLevel.includes(LogLevel.InternalDebug))
    return;
  Log.d("Crittercism", message, throwable);
}

  /**
   * Log SDK internal debug message for a throwable, using its message.
   * @param throwable The throwable to be logged.
   */
public static void internalDebug(Throwable throwable) {
  if (!logLevel.includes(LogLevel.InternalDebug))
    return;
  Log.d("Crittercism", throwable.getMessage(), throwable);
}


  /**
   * Logs HTTP requests.
   *
   * @param request The HTTP request to be logged.
   *
   */
public static void logRequest(HttpRequest request) {
  // InternalDebug includes PublicDebug, so this passes whenever PublicDebug is included. Each line
  // below is still filtered by its own level, so the internal lines appear only at InternalDebug.
  if (!(logLevel.includes(LogLevel.InternalDebug) || logLevel.includes(LogLevel.PublicDebug)))
    return;

  // Handles null request
  if (request == null) {
    publicDebug(" ");
    publicDebug("----- BEGIN HTTP REQUEST -----");
    publicDebug("null");
  } else {
    // public debug section
    publicDebug(" ");
    publicDebug("----- BEGIN HTTP REQUEST -----");
    // The public section shows only the host. The full URL, headers and non-JSON-request bodies go
    // to internalDebug.
    publicDebug(request.method + " " + request.url.getHost());

    // internal debug section
    internalDebug("----- internal debug: -----");
    internalDebug(request.method + " " + request.url.toExternalForm() + " HTTP/1.1");
    for (Map.Entry<String, String> header : request.headers.entrySet()) {
      internalDebug(header.getKey() + ": " + header.getValue());
    }
    internalDebug("");

    if (request instanceof JsonHttpRequest) {
      publicDebug(((JsonHttpRequest) request).describe());
    }
    else
    {
      final byte[] data = request.body;
      if (data != null) {
        // Decoded with the platform default charset.
        final String body = new String(data);
        try {
          // Only the first JSON value is parsed. Objects and arrays are pretty-printed with a
          // 4-space indent. Other values, or input that fails to parse, are logged raw.
          final Object obj = new JSONTokener(body).nextValue();
          if (obj instanceof JSONObject) {
            final JSONObject json = (JSONObject) obj;
            internalDebug(json.toString(4));
          } else if (obj instanceof JSONArray) {
            final JSONArray jsonArr = (JSONArray) obj;
            internalDebug(jsonArr.toString(4));
          } else {
            internalDebug(body);
          }
        } catch (JSONException e) {
          internalDebug(body);
        }
      }
    }

    publicDebug("-----  END HTTP REQUEST  -----");
    publicDebug(" ");
    }
  }

  /**
   * Logs HTTP responses.
   *
   * @param requestURL The URL of the request.
   * @param response The HTTP response to be logged.
   *
   */
  public static void logResponse(URL requestURL, HttpResponse response) {
    if (!(logLevel.includes(LogLevel.InternalDebug) || logLevel.includes(LogLevel.PublicDebug)))
      return;

    publicDebug(" ");
    publicDebug("----- BEGIN HTTP RESPONSE -----");
    publicDebug(response.statusCode + " " + requestURL.getHost());

    internalDebug(response.statusCode + " " + requestURL.toExternalForm());
    publicDebug(" ");

    // Logs response body if there is one
    if (response.body != null) {
      String body = new String(response.body);
      try {
        final Object obj = new JSONTokener(body).nextValue();
        if (obj instanceof JSONObject) {
          final JSONObject json = (JSONObject) obj;
          internalDebug("response body:");
          internalDebug(json.toString(4));
        }
        else if (obj instanceof JSONArray) {
          final JSONArray jsonArr = (JSONArray) obj;
          internalDebug("response body:");
          internalDebug(jsonArr.toString(4));
        }
        else {
          internalDebug("response body:");
          internalDebug(body);
        }
      }
      catch (JSONException e) {
        internalDebug("error parsing response body:");
        internalDebug(body);
      }
    }
    else if (response.error != null) {
      publicDebug(response.error);
    }
    else {
      publicDebug("null response body");
    }

    publicDebug("-----  END HTTP RESPONSE  -----");
    publicDebug(" ");
  }

  /**
   * Any failure while logging is swallowed, including a NullPointerException for a null t.
   * ThreadDeath is rethrown so that stopping the thread still works.
   */
  public static void logSafely(Throwable t) {
    try {
      internalDebug(t);
    } catch (ThreadDeath td) {
      throw td;
    } catch (Throwable swallowed) { }

  }
}
