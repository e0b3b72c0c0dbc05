/*
 * Persists one negativação in TRIBNEGATIVACAO: links to its agreement, cadastro geral and pessoa,
 * an owned list of items, its situação, and the dates, users, protocols and error messages of its
 * creation, cancellation, inclusion and exclusion. The helper methods derive values from the
 * items: their summed total, the earliest due and launch dates, each falling back to the creation
 * date, and a 22-character control number built from the entidade, the creation year and the id.
 */
package br.com.ralronex.tributos.domain.negativacao;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.unico.UnicoPessoa;
import br.com.ralronex.tributos.enums.negativacao.SituacaoNegativacao;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.annotations.JoinFormula;

@Data
@Entity
@ToString(of = "id")
@EqualsAndHashCode(of = "id")
@Table(name = "TRIBNEGATIVACAO")
public class Negativacao implements EloEntity<Long> {

    @Id
    @EloSequence(applyOnMerge = true, sequenceName = "S05TRIBNEGATIVACAO")
    private Long id;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "convenionegativacao")
    private ConvenioNegativacao convenioNegativacao;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "cadastrogeral")
    private CadastroGeral cadastroGeral;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "pessoa")
    private Pessoa pessoa;

    /**
     * No stored column: the join key comes from a subquery taking IDUNICO from the PESSOA row that
     * matches this row's pessoa column, so it follows whatever pessoa is saved.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinFormula(value = "(SELECT P.IDUNICO FROM PESSOA P WHERE P.PESSOA = PESSOA)", referencedColumnName = "ID")
    private UnicoPessoa unicoPessoa;

    /**
     * The item's negativacao field owns the foreign key, so each item added here needs its
     * negativacao set; removing one from the list deletes it.
     */
    @OneToMany(mappedBy = "negativacao",
            cascade = CascadeType.ALL,
            orphanRemoval = true)
    private List<NegativacaoItem> itens = new ArrayList<>();

    @Column(name = "datacriacao")
    private LocalDate dataCriacao;

    @Column(name = "usuariocriacao")
    private String usuarioCriacao;

    @Column(name = "datacancelamento")
    private LocalDate dataCancelamento;

    @Column(name = "usuariocancelamento")
    private String usuarioCancelamento;

    @Column(name = "datainclusao")
    private LocalDate dataInclusao;

    @Column(name = "usuarioinclusao")
    private String usuarioInclusao;

    @Column(name = "dataexclusao")
    private LocalDate dataExclusao;

    @Column(name = "usuarioexclusao")
    private String usuarioExclusao;

    @Enumerated(EnumType.STRING)
    private SituacaoNegativacao situacao;

    @Column(name = "numerocontrole")
    private String numeroControle;

    @Column(name = "protocoloinclusao")
    private String protocoloInclusao;

    @Column(name = "protocoloexclusao")
    private String protocoloExclusao;

    @Column(name = "mensagemerroinclusao")
    private String erroInclusao;

    @Column(name = "mensagemerroexclusao")
    private String erroExclusao;

    /**
     * @return retorna o total dos itens incluídos na negativação
     */
    @JsonIgnore
    public BigDecimal getValorTotal() {
        // An empty list gives zero.
        return this.getItens().stream()
                .map(NegativacaoItem::getValorTotal)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    /**
     * @return retorna a menor data de vencimento dos itens
     */
    @JsonIgnore
    public LocalDate getMenorDataVencimento() {
        // Null due dates are skipped; with no items or only null dates, the creation date is
        // returned instead.
        return this.getItens().stream()
                .map(item -> item.getDebitoParcelaTributo().getDebitoParcela().getDataVencimento())
                .filter(Objects::nonNull)
                .min(Comparator.naturalOrder())
                .orElse(getDataCriacao());
    }

    /**
     * @return retorna a menor data de lançamento dos itens
     */
    @JsonIgnore
    public LocalDate getMenorDataLancamento() {
        // Same rule as the due date, applied to launch dates.
        return this.getItens().stream()
                .map(item -> item.getDebitoParcelaTributo().getDebitoParcela().getDataLancamento())
                .filter(Objects::nonNull)
                .min(Comparator.naturalOrder())
                .orElse(getDataCriacao());
    }

    /**
     * @param entidade código da entidade
     * @return retorna o número de controle da negativação: o código da entidade, seguido do ano (dois dígitos)
     * da data de criação e do ID da negativação preenchido com zeros à esquerda até 22 caracteres
     */
    public String gerarNumeroControle(final Long entidade) {
        // entidade and dataCriacao must be non-null, and the id should already be assigned since
        // it forms the tail. Example: entidade 123, a creation year ending in 07 and id 45 give
        // idPad 22 - 3 - 2 = 17, so the result is "123" + "07" + "00000000000000045", 22
        // characters.
        String entidadeStr = entidade.toString();
        String anoStr = String.format("%02d", getDataCriacao().getYear() % 100);
        // leftPad does not cut an id longer than idPad, so in that case the result runs past 22
        // characters.
        int idPad = 22 - entidadeStr.length() - anoStr.length();
        return entidadeStr.concat(anoStr).concat(StringUtils.leftPad(String.valueOf(getId()), idPad, '0'));
    }

}
