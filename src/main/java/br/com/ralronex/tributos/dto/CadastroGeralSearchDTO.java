/*
 * Holds one search result: facet categories keyed by name, plus a page of address-based cadastro
 * entries.
 */
package br.com.ralronex.tributos.dto;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Data;

import org.springframework.data.domain.Page;

@Data
public class CadastroGeralSearchDTO {

  /**
   * LinkedHashMap keeps facets in insertion order.
   */
  private Map<String, FacetCategoriaDTO> facets = new LinkedHashMap<>();
  private Page<EnderecoCadastroGeralDTO> cadastros;
}
