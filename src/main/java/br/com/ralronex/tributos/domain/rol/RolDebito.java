/*
 * Maps one row of the tribroldebito table as a JPA entity, keyed by a composite roll-and-debit id
 * and carrying taxpayer data plus its installment rows. Lombok supplies accessors, equals/hashCode
 * and the no-argument constructor JPA needs.
 */
package br.com.ralronex.tributos.domain.rol;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.converter.TipoCadastroConverter;
import br.com.ralronex.tributos.domain.TipoCadastro;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Entity
@Table(name = "tribroldebito")
@NoArgsConstructor
public class RolDebito implements EloEntity<RolDebitoId> {

    /**
     * Composite key; its idrol and iddebito columns are also what the parcelas join matches on.
     */
    @EmbeddedId
    private RolDebitoId id;
    private Long entidade;
    private Long exercicio;

    /**
     * Persisted through TipoCadastroConverter rather than a default JPA mapping.
     */
    @Convert(converter = TipoCadastroConverter.class)
    private TipoCadastro tipoCadastro;
    private Long cadastroGeral;

    /**
     * Property name differs from its column, so queries on divida hit guiarecolhimento.
     */
    @Column(name = "guiarecolhimento")
    private Long divida;
    private Long subDivida;

    private LocalDate dataPrimeiraParcela;
    private LocalDate dataCorrecao;
    private LocalDate dataCorrecaoIgpm;

    private Long formaCorrecao;
    private Boolean reparcelado;
    private Boolean parcelado;
    private BigDecimal descontoLei2004;
    // Dados do contribuinte
    private Long pessoa;
    private String tipoPessoa;
    private String nome;
    private Boolean documentoValido;
    @Column(name = "cnpj_cpf")
    private String cnpjCpf;

    @OneToMany
    @JoinColumns({
        // Both join columns are read-only here, so saving this entity never writes the
        // installments' link keys.
        @JoinColumn(name = "idrol", referencedColumnName = "idrol", insertable = false, updatable = false),
        @JoinColumn(name = "iddebito", referencedColumnName = "iddebito", insertable = false, updatable = false)
    })
    private List<RolDebitoParcela> parcelas;
}
