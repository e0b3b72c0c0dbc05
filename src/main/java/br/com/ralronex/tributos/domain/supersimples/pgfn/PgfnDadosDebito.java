/*
 * Maps one debt line of a PGFN file to tribpgfndadosdebito: the values read from the file, the
 * owning PgfnArquivo, the Debito it links to, a processing status with a message, and one-to-one
 * links to original and preferential debtor data. None of the associations cascade, so related
 * rows must be saved on their own.
 */
package br.com.ralronex.tributos.domain.supersimples.pgfn;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.converter.supersimples.pgfn.SituacaoItemPgfnConverter;
import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.enums.supersimples.pgfn.SituacaoItemArquivoPgfn;

import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

@Getter
@Setter
@FieldDefaults(level = AccessLevel.PRIVATE)
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@ToString(of = {"id"})
@Entity
@Table(name = "tribpgfndadosdebito")
public class PgfnDadosDebito implements EloEntity<Long> {

    @Id
    @Column(name = "iddadosdebito")
    @EloSequence(sequenceName = "s05iddadosdebito")
    private Long id;

    // Many lines share one PgfnArquivo through the idpgfnarquivo column.
    @ManyToOne
    @JoinColumn(name = "idpgfnarquivo")
    private PgfnArquivo pgfnArquivo;

    private Long tipoRegistro;

    private Long tributo;

    private Long lancamento;

    private Long natureza;

    private LocalDate vencimento;

    @Column(name = "umv")
    private String unidadeMonetaria;

    private BigDecimal valor;

    private String periodoApuracao;

    private Long declaracao;

    private LocalDate dataEntrega;

    private String processo;

    private String autoInfracao;

    private LocalDate dataCienciaLancamento;

    private LocalDate dataCienciaDecisao;

    private String fundamentoLegalPrincipal;

    private String fundamentoLegalAcrescimo;

    private Long multaMora;

    // One-to-one through iddebito; eager by default, so loading a line also loads its Debito.
    @OneToOne
    @JoinColumn(name = "iddebito")
    private Debito debito;

    private Long parcela;

    // The stored form is whatever SituacaoItemPgfnConverter produces, not the enum name or
    // ordinal; changing that converter affects existing rows.
    @Convert(converter = SituacaoItemPgfnConverter.class)
    private SituacaoItemArquivoPgfn situacao;

    private String mensagem;

    @OneToOne
    @JoinColumn(name = "iddevedororiginal")
    private PgfnDadosDevedorOriginal dadosDevedorOriginal;

    @OneToOne
    @JoinColumn(name = "iddevedorpreferencial")
    private PgfnDadosDevedorPreferencial dadosDevedorPreferencial;

}
