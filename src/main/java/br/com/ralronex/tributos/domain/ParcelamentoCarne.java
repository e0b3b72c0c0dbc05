/*
 * Maps one row of tribparcelamentocarne, tying a range of installments, due dates, taxpayer and
 * payment form to a Carne through a lazy three-column join. Lombok generates the accessors,
 * equals, hashCode, toString and both constructors, while getId and setId expose chave as the
 * EloEntity identifier.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Entity
@Table(name = "tribparcelamentocarne")
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ParcelamentoCarne implements EloEntity<String>, Serializable {

    @Id
    private String chave;

    /**
     * Loaded only on first access and left out of JSON and the metamodel; entidade, exercicio and
     * carne must all match one Carne row.
     */
    @JsonIgnore
    @MetaModelIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
            @JoinColumn(name = "entidade", referencedColumnName = "entidade"),
            @JoinColumn(name = "exercicio", referencedColumnName = "exercicio"),
            @JoinColumn(name = "carne", referencedColumnName = "carne")
    })
    private Carne carne;

    @Column(name = "primeiraparcela")
    private Long primeiraParcela;

    @Column(name = "ultimaparcela")
    private Long ultimaParcela;

    @Column(name = "contribuinte")
    private Long contribuinte;

    @Column(name = "vencimentoinicial")
    private LocalDate vencimentoInicial;

    @Column(name = "vencimentofinal")
    private LocalDate vencimentoFinal;

    /**
     * Stored in a string column through BooleanToStringConverter instead of as a database boolean.
     */
    @Column(name = "porcontribuinte")
    @Convert(converter = BooleanToStringConverter.class)
    private Boolean porContribuinte;

    @Column(name = "formapagamento")
    private Long formaPagamento;

    @Override
    public String getId() {
        return chave;
    }

    @Override
    public void setId(String id) {
        this.chave = id;
    }

    /** The key holds the installment numbers separated by "-". */
    @JsonIgnore
    public List<Long> getParcelamentos() {
        // Splits chave at each hyphen and parses every piece, so "3-4-5" yields [3, 4, 5]; a piece
        // that is not a whole number throws NumberFormatException, and a null chave throws
        // NullPointerException.
        return Stream.of(chave.split("-"))
                .map(Long::valueOf)
                .collect(Collectors.toList());
    }
}
