package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.hibernate.validator.constraints.Length;

/**
 * Link kind between a person and a registration (proprietário, compromissário...).
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "TRIBVINCULO")
public class Vinculo implements EloEntity<Long>, Serializable {

    @Id
    @EloSequence(sequenceName = "S05VINCULO")
    @Column(name = "vinculo")
    @Caption("Código")
    private Long id;

    @Length(max = 100)
    @Caption("Descrição")
    private String descricao;

    private TipoVinculo tipoVinculo;

    @Convert(converter = BooleanToStringConverter.class)
    @Caption("Ativo")
    private Boolean ativo = Boolean.TRUE;

    /**
     * Registration types this link applies to, one row per type; read with the link, so it is
     * also there when a link is written to JSON outside a session.
     */
    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(name = "tribvinculotipocadastro", joinColumns = @JoinColumn(name = "vinculo"))
    @Column(name = "tipocadastro")
    @Caption("Tipos de Cadastro")
    private List<TipoCadastro> tiposCadastro = new ArrayList<>();
}
