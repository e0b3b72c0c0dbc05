/*
 * JPA entity for table TRIBPROTESTOREMESSAITEM, holding one title sent in a protest remittance. It
 * links lazily to its ProtestoRemessa and eagerly to the notary, the person, the protest, the
 * occurrence and up to five irregularity codes. Setting the remessa also copies its entidade,
 * exercicio and remessa onto the item. Equality is by id only.
 */
package br.com.ralronex.tributos.domain.protesto;

import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.TipoVinculo;
import java.math.BigDecimal;
import java.time.LocalDate;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Item (one protested title) of a protest remittance.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "TRIBPROTESTOREMESSAITEM")
public class ProtestoRemessaItem implements EloEntity<Long>, Serializable {

    /**
     * Filled from sequence S05IDPROTESTOREMESSAITEM and stored in column idprotestoremessaitem. It
     * is the only field used by equals and hashCode.
     */
    @Id
    @EloSequence(sequenceName = "S05IDPROTESTOREMESSAITEM")
    @Column(name = "idprotestoremessaitem")
    @Caption("Código")
    private Long id;

    /**
     * Lazy and left out of JSON, so serializing an item neither loads nor embeds the whole
     * remessa. The custom setter below keeps the legacy key in step with this link.
     */
    @JsonIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "idprotestoremessa")
    private ProtestoRemessa protestoRemessa;

    /**
     * Legacy key (entidade, exercicio, remessa) of the remessa, copied by setProtestoRemessa; the
     * next item sequence is counted over it.
     */
    private Long entidade;

    private Long exercicio;

    private Long remessa;

    /**
     * Plain numeric column. Code here does not derive it from the remessa or the pessoa.
     */
    private Long cadastroGeral;

    @ManyToOne
    @JoinColumn(name = "cartorio")
    private CartorioProtesto cartorio;

    private Long codigoProtesto;

    private LocalDate dataOcorrencia;

    private LocalDate dataProtocolo;

    private Long documento;

    private Long exercicioDocumento;

    private Long exercicioProtesto;

    /**
     * Irregularities occupy five fixed slots, each a nullable foreign key in its own column,
     * irregularidade0 to irregularidade4.
     */
    @ManyToOne
    @JoinColumn(name = "irregularidade0")
    private ProtestoRemessaIrregular irregularidade0;

    @ManyToOne
    @JoinColumn(name = "irregularidade1")
    private ProtestoRemessaIrregular irregularidade1;

    @ManyToOne
    @JoinColumn(name = "irregularidade2")
    private ProtestoRemessaIrregular irregularidade2;

    @ManyToOne
    @JoinColumn(name = "irregularidade3")
    private ProtestoRemessaIrregular irregularidade3;

    @ManyToOne
    @JoinColumn(name = "irregularidade4")
    private ProtestoRemessaIrregular irregularidade4;

    @ManyToOne
    @JoinColumn(name = "ocorrencia")
    private ProtestoRemessaOcorrencia ocorrencia;

    /**
     * Eagerly fetched, as are all the ManyToOne links except protestoRemessa, since none of them
     * sets a fetch type.
     */
    @ManyToOne
    @JoinColumn(name = "pessoa")
    private Pessoa pessoa;

    @ManyToOne
    @JoinColumn(name = "protesto")
    private Protesto protesto;

    private Long protocolo;

    private Long sequencia;

    private Long tipoCadastro;

    private Long tipoDocumento;

    private BigDecimal valorCustasCartorio;

    private BigDecimal valorCustasDistribuidor;

    private BigDecimal valorDemaisDespesas;

    /**
     * Raw link code, read through TipoVinculo.fromValue by isSemVinculoOrPrincipal.
     */
    private Long vinculo;

    /**
     * True for an item without a link (sem vínculo) or for the principal debtor: the rows the CRA
     * remessa keeps when owners' information is not sent.
     */
    @JsonIgnore
    public boolean isSemVinculoOrPrincipal() {
        // Resolves the stored Long into the TipoVinculo constant it stands for.
        TipoVinculo tipoVinculo = TipoVinculo.fromValue(vinculo);
        // Calling equals on the constants means a null tipoVinculo gives false instead of
        // throwing.
        return TipoVinculo.SEM_VINCULO.equals(tipoVinculo) || TipoVinculo.PRINCIPAL.equals(tipoVinculo);
    }

    /**
     * Links the remessa and copies its legacy key onto the item.
     */
    public void setProtestoRemessa(ProtestoRemessa protestoRemessa) {
        // The link is assigned first, so passing null clears it.
        this.protestoRemessa = protestoRemessa;
        // On null, the copied entidade, exercicio and remessa keep their earlier values.
        if (protestoRemessa != null) {
            this.entidade = protestoRemessa.getEntidade();
            this.exercicio = protestoRemessa.getExercicio();
            this.remessa = protestoRemessa.getRemessa();
        }
    }
}
