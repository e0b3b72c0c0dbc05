/*
 * Calculation record belonging to a DassendaArquivo: a numeroGuia, principal, fine, interest and
 * legal-charge amounts, a total, due and validity dates, a message and a status, plus its item
 * rows. It owns the iddassendaarquivo key that the parent's calculos list mirrors, and its own
 * itens list is mirrored from each item's dassendaArquivoCalculo. Saving or deleting a calculation
 * cascades to its items, and removing one from itens deletes that row.
 */
package br.com.ralronex.tributos.domain.supersimples.dassenda;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.enums.supersimples.dassenda.SituacaoCalculoArquivoDassenda;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

@Entity
@FieldDefaults(level = AccessLevel.PRIVATE)
@Getter
@Setter
@Table(name = "tribdassendaregistro01000")
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
public class DassendaArquivoCalculo implements EloEntity<Long> {

    @Id
    @Column(name = "id01000")
    @EloSequence(sequenceName = "s05iddassenda01000")
    private Long id;

    @Column(name = "reg")
    private Long registro;

    @Column(name = "dtgeracao")
    private LocalDateTime dataGeracao;

    @Column(name = "nrpgto")
    private Long numeroGuia;

    @Column(name = "idsistorigem")
    private Long idSistemaOrigem;

    @Column(name = "cnpjmatriz")
    private String cnpjMatriz;

    @Column(name = "princ")
    private BigDecimal valorPrincipal;

    @Column(name = "multa")
    private BigDecimal valorMulta;

    @Column(name = "juros")
    private BigDecimal valorJuros;

    @Column(name = "encargolegal")
    private BigDecimal valorEncargoLegal;

    @Column(name = "dtvenci")
    private LocalDate dataVencimento;

    @Column(name = "dtvalcalc")
    private LocalDate dataValidade;

    /**
     * Stored as given: nothing in this class derives it from the principal, fine, interest or
     * legal-charge columns.
     */
    @Column(name = "vdas")
    private BigDecimal valorTotal;

    @Column(name = "cpf")
    private Long cpf;

    private String mensagem;

    /**
     * Saved by constant name, so renaming a SituacaoCalculoArquivoDassenda constant breaks rows
     * already stored.
     */
    @Enumerated(EnumType.STRING)
    private SituacaoCalculoArquivoDassenda situacao;

    /**
     * Unlike the abertura link, this join column is not declared NOT NULL, and it must be set here
     * for the parent's calculos to include this row once reloaded.
     */
    @ManyToOne
    @JoinColumn(name = "iddassendaarquivo")
    private DassendaArquivo dassendaArquivo;

    @OneToMany(mappedBy = "dassendaArquivoCalculo",
            cascade = CascadeType.ALL,
            orphanRemoval = true)
    private List<DassendaArquivoCalculoItem> itens = new ArrayList<>();
}
