/*
 * JPA entity for the table IssRegimeEspecialTributacaoXsd, holding a numeric code and a
 * description of up to 100 characters. A static factory builds an instance from its DTO by copying
 * the id, code and description.
 */
package br.com.ralronex.tributos.domain.mobiliario;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.tributos.dto.IssRegimeEspecialTributacaoXsdDTO;

import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Entity
@Setter
@Getter
@ToString
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@NoArgsConstructor
@Table(name = "IssRegimeEspecialTributacaoXsd")
public class IssRegimeEspecialTributacaoXsd implements EloEntity<Long> {

    /**
     * Equality and hash code rest on the id alone, because it is the only field included.
     */
    @Id
    @EqualsAndHashCode.Include
    private Long id;

    @Caption("Código")
    private Long codigo;

    @Column(length=100)
    @Caption("Descrição")
    private String descricao;

    public static IssRegimeEspecialTributacaoXsd from(IssRegimeEspecialTributacaoXsdDTO issRegimeEspecialTributacaoXsdDto) {
        // A null DTO yields null rather than an empty entity, so RegimeFiscal.from can pass an
        // absent nested DTO straight through to its association.
        if (Objects.isNull(issRegimeEspecialTributacaoXsdDto)) {
            return null;
        }

        IssRegimeEspecialTributacaoXsd issRegimeEspecialTributacaoXsd = new IssRegimeEspecialTributacaoXsd();

        issRegimeEspecialTributacaoXsd.setId(issRegimeEspecialTributacaoXsdDto.getId());
        issRegimeEspecialTributacaoXsd.setCodigo(issRegimeEspecialTributacaoXsdDto.getCodigo());
        issRegimeEspecialTributacaoXsd.setDescricao(issRegimeEspecialTributacaoXsdDto.getDescricao());

        return issRegimeEspecialTributacaoXsd;
    }

}
