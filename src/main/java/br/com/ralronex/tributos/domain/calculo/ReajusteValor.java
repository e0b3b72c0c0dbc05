/*
 * Persists a value readjustment: its type, amount, fiscal year and status, the filter text it
 * used, and who applied it and when. It also records who reversed it and when, and owns its item
 * rows. Equality uses only id, and valor starts at zero on new instances.
 */
package br.com.ralronex.tributos.domain.calculo;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.parcelamento.StatusReajusteValor;
import br.com.ralronex.tributos.domain.parcelamento.TipoReajusteValor;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Entity
@Table(name = "tribreajustevalor")
@Data
@EqualsAndHashCode(of = "id")
public class ReajusteValor implements EloEntity<Long>, Serializable {

    @Id
    @EloSequence(applyOnMerge = true, sequenceName = "s05tribreajustevalor")
    private Long id;

    @Enumerated(EnumType.STRING)
    private TipoReajusteValor tipo;
    private BigDecimal valor = BigDecimal.ZERO;

    private LocalDateTime data;
    private String usuario;

    private Long exercicio;

    @Enumerated(EnumType.STRING)
    private StatusReajusteValor status;

    /**
     * The column allows up to 1000 characters.
     */
    @Column(length = 1000)
    private String filtro;

    private LocalDateTime dataEstorno;
    private String usuarioEstorno;

    /**
     * The items are not serialized to JSON. ReajusteValorItem.reajusteValor owns the foreign key,
     * so each item must reference this readjustment. Saving or deleting cascades to the items, and
     * removing an item from the list deletes it.
     */
    @JsonIgnore
    @OneToMany(mappedBy = "reajusteValor", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<ReajusteValorItem> itens = new ArrayList<>();

}
