/*
 * Mutable data holder whose getters, setters, equals, hashCode and toString Lombok generates from
 * its fields, grouping identifiers, dates, text and two nested lists of child DTOs.
 */
package br.com.ralronex.tributos.dto;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class DebitoConsultaDTO {
  private Long id;
  private Long entidade;
  private Long exercicio;
  private Long tipoCadastro;
  private Long cadastroGeral;
  private String nomeCadastro;
  private Long divida;
  private String dividaDescricao;
  private Long subDivida;
  private LocalDate dataLancamento;
  private LocalDate dataInclusao;
  private LocalDate dataContabilizacao;
  private LocalDate dataPrimeiraParcela;
  private LocalDate dataCorrecao;
  private LocalDate dataCorrecaoIgpm;
  /**
   * Starts at zero rather than null, so a new instance can be used in arithmetic unless a setter
   * assigns null.
   */
  private BigDecimal descontoLei2004 = BigDecimal.ZERO;
  private Long numeroParcela;
  private Long numContratoParcelamento;
  private Long numContratoReparcelamento;
  private String usuario;
  private String programa;
  private Long isencaoIptu;
  private String formaCorrecao;
  private Long processoProcon;
  private Long exercicioProcessoProcon;
  private Long idParcelamento;
  /**
   * Wrapper type, so null stays distinct from false.
   */
  private Boolean constituido;
  /**
   * Both lists start empty, never null, until a setter replaces them.
   */
  private List<DebitoParcelasConsultaDTO> debitoConsultaParcela = new ArrayList<>();
  private List<DebitoTributoConsultaDTO> debitoConsultaTributo = new ArrayList<>();

}
