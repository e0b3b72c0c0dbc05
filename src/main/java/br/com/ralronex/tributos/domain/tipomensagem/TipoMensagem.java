/*
 * JPA entity for a message type, stored in TRIBTIPOMENSAGEM with its key in column tipomensagem.
 * It holds a classification and flags for which actions are allowed. Equality and hash code use
 * only id.
 */
package br.com.ralronex.tributos.domain.tipomensagem;

import br.com.ralronex.core.domain.support.EloEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.hibernate.validator.constraints.Length;

@Data
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "TRIBTIPOMENSAGEM")
public class TipoMensagem implements EloEntity<Long> {

    @Id
    @Column(name = "tipomensagem")
    private Long id;

    @Length(max = 70)
    private String descricao;

    private ClassificacaoTipoMensagem classificacao;
    private String complemento;
    private Boolean inconsistenciaBancaria;
    private Boolean permiteCorrecaoNossoNumero;
    private Boolean permiteConcederDesconto;
    private Boolean permiteConcederCredito;
    private Boolean permitePagoAMenor;


    @Transient
    public String getClassificacaoDescricao() {
        return classificacao.getDescricao();
    }
}
