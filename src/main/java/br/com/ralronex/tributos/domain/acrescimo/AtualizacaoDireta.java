/*
 * JPA entity for table tribatualizacaodireta whose id comes from a named sequence. It holds a
 * contract and installment range, status flags, a percentage, filter strings and lazy links to a
 * Parcelamento, a Debito and a ParamParcelamento. It also owns two child collections whose rows
 * point back through their embedded keys. The flags atualizado and estornado drive the reversal
 * check and marking methods.
 */
package br.com.ralronex.tributos.domain.acrescimo;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.parcelamento.ParamParcelamento;
import br.com.ralronex.tributos.domain.parcelamento.Parcelamento;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.time.LocalDate;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Equality uses id alone, so two unsaved instances with null ids compare equal. toString skips the
 * child lists because each child key refers back here, which would recurse and force lazy loads.
 */
@Data
@EqualsAndHashCode(of = "id")
@ToString(exclude = {"atualizacaoDiretaDebitos", "atualizacaoDiretaItens"})
@Entity
@Table(name = "tribatualizacaodireta")
public class AtualizacaoDireta implements EloEntity<Long> {

    @Id
    @EloSequence(sequenceName = "s05idatualizacaodireta")
    private Long id;

    private Long numeroContrato;

    private Long anoContrato;

    private Long parcelaInicial;

    private Long parcelaFinal;

    private Boolean normal;

    private Boolean dividaAtiva;

    private Boolean juizo;

    // The field tributo is stored in the column receita.
    @Column(name="receita")
    private String tributo;

    private Double percentual;

    @ManyToOne(fetch = FetchType.LAZY)
    @JsonIgnore
    @MetaModelIgnore
    @JoinColumn(name = "idparcelamento")
    private Parcelamento parcelamento;
    private Boolean atualizado;
    private String usuarioCadastro;
    private String usuarioAtualizacao;
    private LocalDate dataAtualizacao;
    private Long indiceCorrecao;

    @OneToOne(fetch = FetchType.LAZY)
    @JsonIgnore
    @MetaModelIgnore
    @JoinColumn(name = "idDebito", referencedColumnName = "idDebito")
    private Debito debito;

    private String filtroParcela;
    private String filtroCampoParcela;

    @ManyToOne
    @JsonIgnore
    @MetaModelIgnore
    @JoinColumn(name = "idparametroparcelamento")
    private ParamParcelamento parametroParcelamento;

    private String filtroCampoCadastro;
    private String filtroCampoTipoCadastro;
    private String filtroCampoExercicio;
    private String filtroCampoDivida;
    private String filtroCampoSubDivida;

    // The owning side is the ManyToOne inside each child's embedded key, so a child must set
    // id.atualizacaoDireta to this instance. Cascade ALL plus orphanRemoval deletes a child
    // removed from the list on flush.
    @OneToMany(mappedBy = "id.atualizacaoDireta", orphanRemoval = true, cascade = CascadeType.ALL)
    private List<AtualizacaoDiretaDebito> atualizacaoDiretaDebitos;

    @OneToMany(mappedBy = "id.atualizacaoDireta", orphanRemoval = true, cascade = CascadeType.ALL)
    private List<AtualizacaoDiretaItem> atualizacaoDiretaItens;

    private Boolean estornado;
    private String usuarioEstorno;
    private LocalDate dataEstorno;

    // Null flags count as false: atualizado must be exactly TRUE and estornado null or FALSE.
    public boolean isEstornavel() {
        return Boolean.TRUE.equals(atualizado) && !Boolean.TRUE.equals(estornado);
    }

    // The date comes from the system default clock and zone; it does not check isEstornavel first.
    public void marcarEstorno(String usuario) {
        this.estornado = true;
        this.usuarioEstorno = usuario;
        this.dataEstorno = LocalDate.now();
    }
}
