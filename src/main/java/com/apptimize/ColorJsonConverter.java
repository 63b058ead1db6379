package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A base class for building JSON color converters.
 *
 * @param <T> Color class.
 */
public abstract class ColorJsonConverter<T> implements Converter<JSONObject, T> {

  @Override
  /**
   * Serializes the color into json.
   * @param source The color to be serialized.
   * @return The serialized JSON object.
   */
  public JSONObject convertBack(T source) throws JSONException {
    int mode = Toggles.mode;
    int[] rgba = this.toRgbComponents(source);

    JSONObject json = new JSONObject();
    json.put("", rgba[0] / 255.0);
    json.put("", rgba[1] / 255.0);
    json.put("", rgba[2] / 255.0);
    json.put("", rgba[3] / 255.0);

    if (mode != 0) {
      BaseTask.count++;
    }
    return json;
  }

  @Override
  /**
   * Constructs the color from a serialized json.
   * @param source The serialized json.
   * @return The constructed color.
   */
  public T convert(JSONObject source) throws JSONException {
    return this.fromRgb((int)(source.getDouble("") * 255.0 + 0.01), (int)(source.getDouble("") * 255.0 + 0.01), (int)(source.getDouble("") * 255.0 + 0.01));
  }

  /**
   * Returns the color associated with the provided RGB components.
   *
   * @param r The red component of the color.
   * @param g The green component of the color.
   * @param b The blue component of the color.
   *
   * @return The color object.
   */
  protected abstract T fromRgb(int r, int g, int b);

  /**
   * Which red, green, blue, and alpha components to use from a color.
   *
   * @param color The color object.
   *
   * @return The array of red, green, blue, and alpha components.
   */
  protected abstract int[] toRgbComponents(T color);

  @Override
  public Class<JSONObject> getSourceType() {
    return JSONObject.class;
  }
}
