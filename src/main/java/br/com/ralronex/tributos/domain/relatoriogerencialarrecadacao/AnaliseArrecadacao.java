/*
 * JPA entity for one row of the tribanalisearrecadacao table, identified by an embedded
 * AnaliseArrecadacaoId key. It holds an update date, a day value and three parallel groups of
 * decimal amounts. Lombok generates every getter and setter, so the class carries no logic of its
 * own.
 */
package br.com.ralronex.tributos.domain.relatoriogerencialarrecadacao;

import br.com.ralronex.core.domain.support.EloEntity;

import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Equality and hash code use only the id, so two instances with the same key are equal even if
 * their amounts differ; the hash changes when the id is assigned, so set it before putting the
 * entity in a hash set.
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "tribanalisearrecadacao")
public class AnaliseArrecadacao implements EloEntity<AnaliseArrecadacaoId> {

  @EmbeddedId
  private AnaliseArrecadacaoId id;


  private LocalDate dataAtualizacao;

  /**
   * Amounts start at BigDecimal.ZERO only for instances built in code, so new objects can be
   * summed without null checks; a loaded row takes each value from its column.
   */
  private BigDecimal iptuDa = BigDecimal.ZERO;
  private BigDecimal issDa = BigDecimal.ZERO;
  private BigDecimal itbiDa = BigDecimal.ZERO;
  private BigDecimal melhoriaDa = BigDecimal.ZERO;
  private BigDecimal taxasDa = BigDecimal.ZERO;
  private BigDecimal outrosDa = BigDecimal.ZERO;
  private BigDecimal cosipDa = BigDecimal.ZERO;
  private BigDecimal impugnacaoDa = BigDecimal.ZERO;
  private BigDecimal naoTribDa = BigDecimal.ZERO;
  
  private BigDecimal iptuEx = BigDecimal.ZERO;
  private BigDecimal issEx = BigDecimal.ZERO;
  private BigDecimal itbiEx = BigDecimal.ZERO;
  private BigDecimal melhoriaEx = BigDecimal.ZERO;
  private BigDecimal taxasEx = BigDecimal.ZERO;
  private BigDecimal outrosEx = BigDecimal.ZERO;
  private BigDecimal cosipEx = BigDecimal.ZERO;
  private BigDecimal impugnacaoEx = BigDecimal.ZERO;
  private BigDecimal naoTribEx = BigDecimal.ZERO;

  /**
   * This group has ten fields, against nine in the Da and Ex groups: simplesNacional has no Da or
   * Ex counterpart.
   */
  private BigDecimal iptu = BigDecimal.ZERO;
  private BigDecimal iss = BigDecimal.ZERO;
  private BigDecimal itbi = BigDecimal.ZERO;
  private BigDecimal melhoria = BigDecimal.ZERO;
  private BigDecimal taxas = BigDecimal.ZERO;
  private BigDecimal outros = BigDecimal.ZERO;
  private BigDecimal cosip = BigDecimal.ZERO;
  private BigDecimal impugnacao = BigDecimal.ZERO;
  private BigDecimal naoTrib = BigDecimal.ZERO;
  private BigDecimal simplesNacional = BigDecimal.ZERO;

  private Long dia;

}
