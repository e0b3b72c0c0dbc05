/*
 * Maps a mobiliário registration's CNAE links into code and description pairs for the Branef
 * integration. The public method handles the list and delegates each entry to the private one.
 */
package br.com.ralronex.tributos.dto.integracaobranef;

import static java.util.Optional.ofNullable;

import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliarioCnae;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Data;

@Data
public class CnaeBranefDTO {

  private String codigo;
  private String descricao;

  public static List<CnaeBranefDTO> from(
      List<CadastroMobiliarioCnae> cadastroMobiliarioCnaes) {
    // A null input list gives an empty list, and otherwise there is one DTO per entry in the same
    // order.
    return ofNullable(cadastroMobiliarioCnaes).orElse(Collections.emptyList())
        .stream()
        .map(CnaeBranefDTO::from)
        .collect(Collectors.toList());
  }

  private static CnaeBranefDTO from(CadastroMobiliarioCnae cadastroMobiliarioCnae) {
    CnaeBranefDTO dto = new CnaeBranefDTO();

    // A link without a Cnae still yields a DTO with null code and description, so the output size
    // always equals the input size.
    ofNullable(cadastroMobiliarioCnae.getCnae())
      .ifPresent(
          cnae -> {
            dto.setCodigo(cnae.getCodigo());
            dto.setDescricao(cnae.getDescricao());
          });
    return dto;
  }
}
