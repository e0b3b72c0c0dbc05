/*
 * Stores an original debtor's address parsed from a PGFN file. Each row points both to the file it
 * came from and to the debtor row it belongs to.
 */
package br.com.ralronex.tributos.domain.supersimples.pgfn;

import br.com.ralronex.core.annotation.EloSequence;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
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
@Table(name = "tribpgfnenddevoriginal")
public class PgfnEnderecoDevedorOriginal {

    @Id
    @Column(name = "idenderecooriginal")
    @EloSequence(sequenceName = "s05idenderecooriginal")
    private Long id;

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
     * This side owns the iddevedororiginal foreign key, so assigning the debtor here is what links
     * the two rows on save.
     */
    @ManyToOne
    @JoinColumn(name = "iddevedororiginal")
    private PgfnDadosDevedorOriginal pgfnDadosDevedorOriginal;

}
