/*
 * JPA entity mapping one row of table TRIBWEBISSREGISTRO334, holding payment amounts, dates, bank
 * data, competence period and an inconsistency text tied to a file id and line number. Lombok
 * @Data generates accessors, equals, hashCode and toString over every field.
 */
package br.com.ralronex.tributos.domain.webiss;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Entity
@Data
@Table(name = "TRIBWEBISSREGISTRO334")
public class WebIssRegistro334 implements EloEntity<Long> {

    /**
     * Primary key, annotated with the sequence name S05WEBISSREGISTRO334 for id generation.
     */
    @Id
    @EloSequence(sequenceName = "S05WEBISSREGISTRO334")
    private Long id;
    private Long idArquivo;
    private Long numLinha;
    private String reg;
    private String numDocumento;
    private String inscricao;
    private Long tributoId;
    private Long anoCompetencia;
    private Long mesCompetencia;
    /**
     * Each monetary field starts at BigDecimal.ZERO, so a new instance has no null amounts until a
     * setter stores one.
     */
    private BigDecimal valorTotalPago = BigDecimal.ZERO;
    private BigDecimal valorPrincipalPago = BigDecimal.ZERO;
    private BigDecimal valorJurosMoraPago = BigDecimal.ZERO;
    private BigDecimal valorMultaMoraPago = BigDecimal.ZERO;
    private BigDecimal valorAtualizacaoMonetarioPago = BigDecimal.ZERO;
    private BigDecimal valorTotalGuia = BigDecimal.ZERO;
    private BigDecimal valorEmolumentoGuia = BigDecimal.ZERO;
    private LocalDate dataCredito;
    private LocalDate dataPagamento;
    private LocalDate dataBaixa;
    private LocalDate dataVencimentoGuia;
    private String moedaId;
    private String nossoNumeroGuia;
    private String codigoBanco;
    private String codigoAgencia;
    private Long numOrdemCredito;
    private Long tipoMotivoBaixa;
    private Long tipoMotivoRecusa;
    private String inconsistencia;
    private Long idDebito;

    /**
     * Lombok skips generating setId because one is declared here, and this method implements the
     * EloEntity setter.
     */
    @Override
    public void setId(Long id) {
        this.id = id;
    }
}
