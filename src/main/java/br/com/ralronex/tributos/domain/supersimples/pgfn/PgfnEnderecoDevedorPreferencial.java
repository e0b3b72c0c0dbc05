/*
 * Stores a preferential debtor's address from a PGFN file, mirroring the original-address entity.
 * It owns the one-to-one link to its debtor row.
 */
package br.com.ralronex.tributos.domain.supersimples.pgfn;

import br.com.ralronex.core.annotation.EloSequence;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
@Entity
@Table(name = "tribpgfnenddevpreferencial")
public class PgfnEnderecoDevedorPreferencial {

    @Id
    @Column(name = "idenderecopreferencial")
    @EloSequence(sequenceName = "s05idenderecopreferencial")
    private Long id;

    /**
     * This row and its debtor each reference a PgfnArquivo on their own, and nothing in these
     * classes keeps the two references the same.
     */
    @ManyToOne
    @JoinColumn(name = "idpgfnarquivo")
    private PgfnArquivo pgfnArquivo;

    private Long tipoLogradouro;
    private String logradouro;
    private String numero;
    private String complemento;
    private String bairro;
    private Long codigoMunicipio;
    private String municipio;
    private String uf;
    private String cep;

    /**
     * Owning side of the one-to-one, since the debtor's field is mappedBy this one. The link is
     * written only from here.
     */
    @OneToOne
    @JoinColumn(name = "iddevedorpreferencial")
    private PgfnDadosDevedorPreferencial pgfnDadosDevedorPreferencial;

}
