/*
 * JPA entity for a payment adjustment header, whose items are owned and cascaded through
 * acertoPagamentoItemList. The person's name is taken from the first item, which may load lazy
 * associations.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.hibernate.annotations.Formula;
import org.hibernate.validator.constraints.Length;

/**
 * Equality and hash code use only id, because onlyExplicitlyIncluded restricts them to the
 * included field.
 */
@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@Entity
@Table(name = "TRIBACERTOPAGAMENTO")
public class AcertoPagamento implements EloEntity<Long>, Serializable {

    @Id
    @EqualsAndHashCode.Include
    @Column(name = "idacertopagamento")
    @EloSequence(sequenceName = "S05IDACERTOPAGAMENTO")
    private Long id;

    @Column(name = "datahora")
    private LocalDateTime dataAcerto;

    /**
     * Derived by the database from the datahora column when the entity is read; it is not written
     * on save.
     */
    @Formula("CAST(dataHora as DATE)")
    private LocalDate data;

    @Column(length = 15)
    private String usuario;

    @Column(length = 400)
    private String observacao;

    @Convert(converter = BooleanToStringConverter.class)
    private Boolean estornado = Boolean.FALSE;

    @Column(name = "protocolo")
    private String numeroProtocolo;

    @Length(max = 20, message = "Tamanho máximo do Processo SEI é de 20")
    private String processoSei;

    /**
     * mappedBy points through the item's embedded id; with orphanRemoval, removing an item from
     * this list deletes its row.
     */
    @OneToMany(mappedBy = "id.acertoPagamento", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<AcertoPagamentoItem> acertoPagamentoItemList = new ArrayList<>();

    /**
     * Returns null when there are no items; otherwise it delegates to the first item, which may
     * trigger lazy loading.
     */
    public String getNomePessoa() {
        if (acertoPagamentoItemList.isEmpty()) {
            return null;
        }
        return acertoPagamentoItemList.getFirst().getPessoaNome();
    }
}
