/*
 * Holds one original-debtor record from a PGFN file as a JPA entity, tied to its source file and
 * to an address row. Lombok generates the accessors, and equality and toString use only the id.
 */
package br.com.ralronex.tributos.domain.supersimples.pgfn;

import br.com.ralronex.core.annotation.EloSequence;

import java.time.LocalDate;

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

/**
 * Because equality looks only at id, two unsaved instances whose ids are both null compare equal
 * and share a hash code.
 */
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
@Entity
@Table(name = "tribpgfndadosdevoriginal")
public class PgfnDadosDevedorOriginal {

    @Id
    @Column(name = "iddevedororiginal")
    @EloSequence(sequenceName = "s05iddevedororiginal")
    private Long id;

    @ManyToOne
    @JoinColumn(name = "idpgfnarquivo")
    private PgfnArquivo pgfnArquivo;

    @Column(name = "uajurisdicao")
    private Long unidadeJurisdicao;

    private String nome;
    private String cnpj;
    private String cnae;
    private LocalDate dataFalencia;
    private Long tipoCadastro;
    private Long cadastroGeral;

    /**
     * This is the inverse side, so the foreign key lives in the address table's iddevedororiginal
     * column. The link is stored only when it is set on the address entity.
     */
    @OneToOne(mappedBy = "pgfnDadosDevedorOriginal")
    private PgfnEnderecoDevedorOriginal pgfnEnderecoDevedorOriginal;

}
