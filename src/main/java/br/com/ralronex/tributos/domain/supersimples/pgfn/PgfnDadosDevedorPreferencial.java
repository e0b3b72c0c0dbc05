/*
 * Holds preferential-debtor data in its own table and sequence, with the same shape as the
 * original-debtor entity. It links to its source file and to its address through a one-to-one that
 * the address side owns.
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
 * Limiting toString to id keeps it from following the address, which refers back to this entity
 * and could loop.
 */
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
@Entity
@Table(name = "tribpgfndadosdevpreferencial")
public class PgfnDadosDevedorPreferencial {

    @Id
    @Column(name = "iddevedorpreferencial")
    @EloSequence(sequenceName = "s05iddevedorpreferencial")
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
     * This is not the owning side: the join column iddevedorpreferencial sits on the address
     * table. Setting only this field therefore writes no link when saved.
     */
    @OneToOne(mappedBy = "pgfnDadosDevedorPreferencial")
    private PgfnEnderecoDevedorPreferencial pgfnEnderecoDevedorPreferencial;

}
