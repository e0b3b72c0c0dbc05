/*
 * Maps a request type row of TRIBTIPOREQUERIMENTO with its description, due-date settings, linked
 * debt, optional payment-slip report and an owned list of item lines. The due-date settings are
 * read through getSuprimentoParaGerarData, where tipoVencimento picks which of the three due-date
 * fields applies. Items are saved and deleted together with this entity through the cascading
 * one-to-many list.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.relatorio.Relatorio;
import br.com.ralronex.tributos.enums.tiporequerimento.TipoVencimentoRequerimento;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serial;
import java.io.Serializable;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;
import org.hibernate.validator.constraints.Length;

/**
 * Equality and hash code use only id, so items can hash their parent without walking back into its
 * item list.
 */
@Data
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "TRIBTIPOREQUERIMENTO")
@SuppressWarnings("unused")
public class TipoRequerimento implements EloEntity<Long>, Serializable {

    @Serial
    private static final long serialVersionUID = -1460665532519934475L;

    @Id
    @EloSequence(sequenceName = "s05tiporequerimento")
    @Column(name = "TIPOREQUERIMENTO")
    private Long id;

    @NotNull(message = "Descrição não pode ser nula.")
    @Length(max = 60)
    private String descricao;
    /**
     * getSuprimentoParaGerarData reads just one of these three fields, chosen by tipoVencimento.
     */
    private Long prazoPagamento;
    private Long diaFixoVencimento;
    private LocalDate dataFixaVencimento;
    @Column(name = "ASSUNTOPROTOCOLO")
    private Long assunto;
    /**
     * New instances start active and without permission to change the debt due date.
     */
    private Boolean ativo = Boolean.TRUE;
    private Boolean permiteAlterarVencimentoDebito = Boolean.FALSE;
    @Enumerated(EnumType.STRING)
    private TipoVencimentoRequerimento tipoVencimento;
    private Boolean emiteWeb;

    /**
     * A missing report row for the three-column key leaves this field null instead of failing the
     * load.
     */
    @NotFound(action = NotFoundAction.IGNORE)
    @ManyToOne
    @JoinColumns({
            @JoinColumn(name = "moduloBloqueto", referencedColumnName = "modulo"),
            @JoinColumn(name = "tipoRelatorioBloqueto", referencedColumnName = "tiporelatorio"),
            @JoinColumn(name = "relatorioBloqueto", referencedColumnName = "relatorio")})
    private Relatorio relatorioBoleto;

    /** Dívida vinculada ao tipo de requerimento */
    @NotNull(message = "Dívida não pode ser nula.")
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
            @JoinColumn(name = "entidade", referencedColumnName = "entidade"),
            @JoinColumn(name = "exercicio", referencedColumnName = "exercicio"),
            @JoinColumn(name = "guiarecolhimento", referencedColumnName = "guiarecolhimento")})
    private Divida divida;

    /**
     * The item side holds the foreign key, so each item needs tipoRequerimento set before saving;
     * items dropped from this list are deleted, and JSON skips the back reference to avoid a loop.
     */
    @OneToMany(mappedBy = "tipoRequerimento", cascade = CascadeType.ALL, orphanRemoval = true)
    @JsonIgnoreProperties("tipoRequerimento")
    private List<TipoRequerimentoItem> itens = new ArrayList<>();

    /**
     * Método responsável por retornar a informação necessária para calcular a data de vencimento do débito.
     *
     *
     * @return A informação necessária para calcular a data de vencimento do débito.
     */
    public Object getSuprimentoParaGerarData() {
        // The switch has no default, so it must cover every TipoVencimentoRequerimento constant,
        // and a null tipoVencimento throws NullPointerException. DIAS_ACRESCIDOS yields a Long
        // count, DATA_FIXA a LocalDate and DIA_FIXO a Long, so callers must check the returned
        // type.
        return switch (tipoVencimento) {
            case DIAS_ACRESCIDOS -> prazoPagamento;
            case DATA_FIXA -> dataFixaVencimento;
            case DIA_FIXO -> diaFixoVencimento;
        };
    }
}
