/*
 * JPA entity for table TRIBWEBISSREGISTRO312, with each row keeping its source location, debit
 * values and inconsistency text. Only getters and setters are generated, so equals and hashCode
 * come from Object.
 */
package br.com.ralronex.tributos.domain.webiss;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Entity
@Table(name = "TRIBWEBISSREGISTRO312")
public class WebIssRegistro312 implements EloEntity<Long> {

    @Id
    @EloSequence(sequenceName = "S05WEBISSREGISTRO312")
    private Long id;
    /**
     * These are plain column values, with no JPA association to other entities.
     */
    private Long idArquivo;
    private Long numLinha;
    private String reg;
    private String numDocumento;
    private String inscricao;
    private Long tributoId;
    private Long origemLancamento;
    private Long situacaoDebito;
    private Long anoCompetencia;
    private Long mesCompetencia;
    private String moedaId;
    private BigDecimal valorOriginal;
    private BigDecimal valorResidual;
    /**
     * Kept as a String, unlike WebIssLote's LocalDate, so no date conversion occurs.
     */
    private String dataVencimento;
    private String inconsistencia;
    private Long idDebito;
}
