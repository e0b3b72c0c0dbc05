/*
 * Maps a read-only row of default revenue codes for interest, fine, correction and financing
 * interest, per tax classification, entidade and exercicio.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.dto.ClassificacaoTipoTributo;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.hibernate.annotations.Immutable;

@Entity
@Table(name = "tribreceitapadrao")
@Immutable
@EqualsAndHashCode(of = {"id"})
@ToString(of = {"id"})
@Data
public class TributoPadrao implements EloEntity<Long> {

    @Id
    @Column(name = "idreceitapadrao")
    private Long id;
    @Column(name = "classificacaoreceitatipo")
    private ClassificacaoTipoTributo classificacaoTipoTributo;
    private Long entidade;
    private Long exercicio;
    @Column(name = "receitajuros")
    private String juros;
    @Column(name = "receitamulta")
    private String multa;
    @Column(name = "receitacorrecao")
    private String correcao;
    @Column(name = "receitajurosfinan")
    private String jurosFinanciamento;

}
