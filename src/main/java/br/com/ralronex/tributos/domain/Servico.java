package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.converter.BooleanToStringConverter;
import javax.persistence.Convert;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;

import br.com.ralronex.tributos.dto.ServicoDTO;
import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.hibernate.envers.Audited;
import org.hibernate.validator.constraints.Length;

/**
 * Service of the municipal service list with its ISS rate for an entity and year.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@Audited
@Entity
@Table(name = "TRIBSERVICO")
public class Servico implements EloEntity<Long>, Serializable {

    @Id
    @EloSequence(sequenceName = "S_TRIBSERVICO_ID")
    @Column(name = "idkey")
    @Caption("Código")
    private Long id;

    /**
     * Second key of the row, referenced by CnaeServico and ServicoDesdobroMunicipal; the exercise
     * rollover fills it from the same sequence.
     */
    @Column(name = "idservico")
    @EloSequence(sequenceName = "S_TRIBSERVICO_ID")
    private Long idServico;

    @Caption("Entidade")
    private Long entidade;

    @Caption("Exercício")
    private Long exercicio;

    @Caption("Serviço")
    private Long servico;

    @Length(max = 100)
    @Caption("Descrição")
    private String descricao;

    @Caption("Alíquota")
    private BigDecimal aliquota;

    @Convert(converter = BooleanToStringConverter.class)
    private Boolean vinculoMunicipal;

    /**
     * A Servico carrying the DTO's identifying data; used as the reference of a link row.
     */
    public static Servico from(ServicoDTO dto) {
        if (dto == null) {
            return null;
        }
        Servico servico = new Servico();
        servico.setId(dto.getId());
        servico.setEntidade(dto.getEntidade());
        servico.setExercicio(dto.getExercicio());
        servico.setServico(dto.getServico());
        servico.setDescricao(dto.getDescricao());
        return servico;
    }
}
