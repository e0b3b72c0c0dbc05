/*
 * Persistent entity for tribnotificacaofiscalizacao, keyed by the idnotificacaofiscalizacao
 * column. Its id carries no generator annotation here, and Lombok @Data covers all four fields.
 */
package br.com.ralronex.tributos.domain.autoinfracao;

import br.com.ralronex.core.domain.support.EloEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Entity
@Table(name = "tribnotificacaofiscalizacao")
@Data
public class NotificacaoFiscalizacao implements EloEntity<Long>{

    @Id
    @Column(name = "idnotificacaofiscalizacao")
    private Long id;

    private Long entidade;

    private Long exercicio;

    private Long notificacao;
}
