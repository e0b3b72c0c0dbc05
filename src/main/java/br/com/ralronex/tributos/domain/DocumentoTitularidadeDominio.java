package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Domain table row of a ownership document type; the id is the code of the matching enum constant.
 */
@Entity
@EqualsAndHashCode
@Data
@Table(name = "TRIBDOCUMENTOTITULARIDADE")
public class DocumentoTitularidadeDominio implements EloEntity<Long> {

    @Id
    @Column(name = "ID")
    private Long id;

    @Column(name = "DESCRICAO")
    private String descricao;

}
