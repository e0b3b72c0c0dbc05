/*
 * JPA entity describing how a correction is applied: the number of months, the correction type,
 * two event texts of up to 1000 characters, and flags for currency conversion and for adding the
 * result to principal or to interest. It owns a cascaded IndiceComposto list mapped through
 * id.formaCorrecao. The foreign key is taken from the index side, so setVinculoIndice is meant to
 * run before saving to point every index back at this form.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.acrescimo.IndiceComposto;
import br.com.ralronex.tributos.domain.acrescimo.TipoCorrecao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.ehcache.sizeof.annotations.IgnoreSizeOf;
import org.hibernate.validator.constraints.Length;

@Data
@EqualsAndHashCode(of = "id")
@ToString(of = {"id", "descricao"})
@Entity
@Table(name = "FORMACORRECAO")
public class FormaCorrecao implements EloEntity<Long>, Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @EloSequence
    @Column(name = "FORMACORRECAO")
    private Long id;

    @Length(max = 50)
    @NotEmpty(message = "A descrição é obrigatória")
    private String descricao;

    // Bean Validation accepts every value from 0 to 12 inclusive, so both 0 and 12 pass.
    @NotNull(message = "O número de meses é obrigatório.")
    @Min(value = 0, message = "O número de meses deve ser maior que 0.")
    @Max(value = 12, message = "O número de meses deve ser menor que 12.")
    private Long meses;

    @Column(name = "tipocorrecao")
    @NotNull(message = "O tipo de correção é obrigatório")
    private TipoCorrecao tipoCorrecao;

    @Column(name = "eventodatacalculo")
    @Length(max = 1000)
    private String eventoDataCalculo;

    @Column(name = "eventodepoiscorrigir")
    @Length(max = 1000)
    private String eventoDepoisCorrigir;

    // FALSE is only the default for new instances. A loaded row whose column is null leaves this
    // null.
    @Column(name = "convertemoeda")
    private Boolean converteMoeda = Boolean.FALSE;

    @Column(name = "agregaaovalordoprincipal")
    private Boolean agregaAoValorDoPrincipal = Boolean.FALSE;

    private Boolean agregaAoJuros = Boolean.FALSE;

    // With orphanRemoval, taking an index out of this list deletes its row on flush. The list is
    // skipped by ehcache size-of measurement.
    @OneToMany(mappedBy = "id.formaCorrecao", cascade = CascadeType.ALL, orphanRemoval = true)
    @IgnoreSizeOf
    private List<IndiceComposto> indices = new ArrayList<>();

    // Sets this form on every index currently in the list; an empty list changes nothing.
    public void setVinculoIndice() {
        indices.forEach(indiceComposto -> indiceComposto.setFormaCorrecao(this));
    }

}
