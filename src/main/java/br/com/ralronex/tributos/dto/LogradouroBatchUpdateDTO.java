/*
 * Holds a required search string and TipoAlteracaoEnum plus four optional numeric values; Lombok
 * @Data supplies the accessors, and the null checks run only under bean validation.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.enums.TipoAlteracaoEnum;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class LogradouroBatchUpdateDTO {

  @NotNull private String search;

  @NotNull private TipoAlteracaoEnum tipoAlteracao;

  private Double valorTerrenoIPTU;

  private Double valorTerrenoITBI;

  private Double outrosValores;

  private Double larguraRua;
}
