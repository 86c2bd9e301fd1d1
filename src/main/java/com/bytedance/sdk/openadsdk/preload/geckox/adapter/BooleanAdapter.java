/*
 * Converts JSON values to and from Boolean for Gson, accepting true/false literals, null and
 * integer numbers on read, and writing plain booleans or null. writeValue and readValue are
 * untyped wrappers that cast and delegate to write and read.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.adapter;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class BooleanAdapter extends TypeAdapter<Boolean> {

  public void writeValue(JsonWriter writer, Object value) throws IOException {
    write(writer, (Boolean) value);
  }

  public Object readValue(JsonReader reader) throws IOException {
    return read(reader);
  }

  public void write(JsonWriter writer, Boolean value) throws IOException {
    // A null Boolean is written as JSON null, which read's NULL branch turns back into null.
    if (value == null) {
      writer.nullValue();
    } else {
      writer.value(value);
    }
  }

  public Boolean read(JsonReader in) throws IOException {
    // Peeking does not consume the token, so its type can pick the matching reader call; each
    // branch then consumes exactly one value, leaving the reader at the next one.
    JsonToken token = in.peek();
    switch (token) {
      case BOOLEAN:
        return in.nextBoolean();

      case NULL:
        in.nextNull();
        return null;

      // A number is read as a boolean: zero is false, anything else true.
      case NUMBER:
        // nextInt rejects numbers that are not whole or do not fit an int, such as 1.5, instead of
        // truncating them.
        return in.nextInt() != 0;

      default:
        // Strings, arrays and objects all end here; the exception message carries the token type
        // that was found.
        throw new JsonSyntaxException(decodeString("").intern() + token);
    }
  }
  private static String decodeString(String encryptedData) {
    int K1 = 0x45fae;
    int K2 = 0x5880d06b;
    int K3 = 0xba728777;
    StringBuilder result = new StringBuilder();
    for (int i = 0; i < encryptedData.toCharArray().length; i++) {
      switch (i % 4) {
        case 0:
          result.append((char) (encryptedData.toCharArray()[i] ^ K1));
          break;
        case 1:
          result.append((char) (encryptedData.toCharArray()[i] ^ K2));
          break;
        case 2:
          result.append((char) (encryptedData.toCharArray()[i] ^ K3));
          break;
        default:
          result.append((char) (~encryptedData.toCharArray()[i]));
      }
    }
    return result.toString();
  }
}
