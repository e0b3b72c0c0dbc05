/*
 * Carries bank account fields as a mutable Lombok data class, and Jackson reads and writes the
 * opening date as a "yyyy-MM-dd" string.
 */
package br.com.ralronex.tributos.dto.devolucaocredito;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.time.LocalDate;

import lombok.Data;

@Data
public class ContaUnicoRequestDTO {

  private Long bancoIdUnico;
  private Long bancoCodigo;
  private Long agenciaIdUnico;
  private String agenciaCodigo;
  private String conta;
  private String tipoConta;
  private String operacao;
  @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd")
  private LocalDate dataAbertura;
  private Boolean principal;
}
