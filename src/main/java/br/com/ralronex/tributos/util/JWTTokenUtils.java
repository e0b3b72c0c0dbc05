/*
 * Decodes the header and payload of a dot-separated token from URL-safe Base64 JSON into maps
 * keyed "header" and "payload". Any further section is split off but never read.
 */
package br.com.ralronex.tributos.util;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JWTTokenUtils {

  /**
   * The URL-safe decoder rejects '+' and '/', and accepts input without '=' padding.
   */
  private static final Base64.Decoder DECODER = Base64.getUrlDecoder();
  private static final ObjectMapper MAPPER = new ObjectMapper();
  /**
   * Makes Jackson produce a HashMap, with nested JSON objects as nested maps.
   */
  private static final TypeReference<HashMap<String,Object>> TYPE_REFERENCE = new TypeReference<>() {};

  public static Map<String, HashMap<String,Object>> decodeToken(String encodedToken) {
    return createParsedToken(encodedToken);
  }

  private static Map<String, HashMap<String,Object>> createParsedToken(String encodedToken) {
    var seccionadoToken = splitSection(encodedToken);
    // Map.of returns an unmodifiable map. A token with fewer than two sections throws
    // IndexOutOfBoundsException at get(1).
    return Map.of("header", parseSecao("header", seccionadoToken.get(0)),
                  "payload", parseSecao("payload", seccionadoToken.get(1)));
  }

  private static List<String> splitSection(String encodedToken) {
    return Arrays.asList(encodedToken.split("\\."));
  }

  private static HashMap<String,Object> parseSecao(String secaoName, String secao) {
    try{
      String decodedSecao = decode(secao);
      return MAPPER.readValue(decodedSecao, TYPE_REFERENCE);
    } catch (Exception e) {
      throw new RuntimeException(String.format("Erro ao fazer parse da seção %s.", secaoName));
    }
  }

  private static String decode(String econdedContent) {
    // Bytes are turned into text with the platform default charset.
    return new String(DECODER.decode(econdedContent));
  }

}
