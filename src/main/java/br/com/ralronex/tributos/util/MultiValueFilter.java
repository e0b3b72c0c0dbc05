package br.com.ralronex.tributos.util;

import br.com.ralronex.tributos.dto.FilterDTO;
import br.com.ralronex.tributos.exception.GenerateMultiValueFilterException;

import org.apache.commons.lang.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Responsável por Gerar um filtro de multi valores, Para gerar é necessário seguir o padrão
 * Exemplo
 * 12 == EQUALS (igual)
 * 12-15 == BETWEEN (entre)
 * Ou seja, 12,99,101-199
 */
public final class MultiValueFilter {

  /**
   * Only non-negative integers are accepted, either alone or as a-b with no spaces around the
   * dash.
   */
  public static final String FILTER_VALID_REGEX = "^(\\d+-\\d+|\\d+)$";
  public static final String FILTER_BETWEEN_REGEX = "^\\d+-\\d+$";

  private MultiValueFilter() {
  }

  /**
   * Método responsável por gerar multivalue para SQL
   *
   * @param expression Exemplo 12 == EQUALS (igual); 12-15 == BETWEEN (entre), Ou seja, 12,99,101-199
   * @param field Nome do campo que será feito o filtro
   * @return O Valor no formato SQL
   */
  public static String generateFilters(String expression, String field) {
    List<FilterDTO> filters = generateFilters(expression);

    // An empty expression gives "", not "()".
    if (filters.isEmpty()){
      return "";
    }

    // Field and values are inserted as plain text. The values are digits only, as checked by
    // FILTER_VALID_REGEX.
    String generatedFilters = filters.stream().map(filter -> {
      if (Boolean.TRUE.equals(filter.getIsBetween())) {
        return String.format("%s between %s and %s", field, filter.getValue(), filter.getFinalValue());
      }
      return String.format("%s = %s", field, filter.getValue());
    }).collect(Collectors.joining(" or "));

    // One pair of parentheses keeps the or-joined terms a single condition next to others.
    return String.format("(%s)", generatedFilters);
  }


  /**
   * Método responsável por gerar multivalue para RSQL
   *
   * @param expression Exemplo 12 == EQUALS (igual); 12-15 == BETWEEN (entre), Ou seja, 12,99,101-199
   * @param field Nome do campo que será feito o filtro
   * @return O Valor no formato RSQL
   */
  public static String generateFiltersRsql(String expression, String field) {
    List<FilterDTO> filters = generateFilters(expression);

    if (filters.isEmpty()){
      return "";
    }

    // RSQL has no between, so a range becomes >= and <=.
    String generatedFilters = filters.stream().map(filter -> {
      if (Boolean.TRUE.equals(filter.getIsBetween())) {
        return String.format("(%s >= %s and %s <= %s)", field, filter.getValue(), field, filter.getFinalValue());
      }
      return String.format("%s == %s", field, filter.getValue());
    }).collect(Collectors.joining(" or "));

    return String.format("(%s)", generatedFilters);
  }

  public static List<FilterDTO> generateFilters(String expression) {
    if (StringUtils.isBlank(expression)){
      return new ArrayList<>();
    }

    // split drops trailing empty strings, so "1,2," is accepted, but an inner empty piece such as
    // "1,,2" fails the check.
    String[] filters = expression.split(",");

    // All invalid pieces are collected first, so the exception lists every one of them.
    List<String> errors =  Arrays.stream(filters)
      .map(String::trim)
      .filter(filter -> !filter.matches(FILTER_VALID_REGEX))
      .collect(Collectors.toList());

    if (!errors.isEmpty()) {
      String invalidFilters = String.join(",", errors);
      throw GenerateMultiValueFilterException.invalidFilters(invalidFilters);
    }

    // Pieces are trimmed, so "12, 15-20" is valid.
    return Arrays.stream(filters)
      .map(String::trim)
      .filter(filter -> filter.matches(FILTER_VALID_REGEX))
      .map(FilterDTO::of)
      .collect(Collectors.toList());

  }

}
