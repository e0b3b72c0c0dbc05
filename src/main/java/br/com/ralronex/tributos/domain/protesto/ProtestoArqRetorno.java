/*
 * Stores one imported protest return file: its name, the importing user, the file date, the
 * remessa sequence number, the processing situation, the import timestamp and the full text. The
 * detail rows read from it are reached through a list that the details own.
 */
package br.com.ralronex.tributos.domain.protesto;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.enums.SituacaoProtestoArqRetorno;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.Data;

@Entity
@Table(name = "TRIBPROTESTOARQRETORNO")
@Data
public class ProtestoArqRetorno {
    @Id
    @Column(nullable = false, updatable = false)
    @EloSequence(sequenceName = "seq_protesto_arquivo_retorno")
    private Long idProtestoArqRetorno;
    
    @Column(length = 100)
    private String nomeArquivo;
    @Column(length = 250)
    private String usuario;
    @Column
    private LocalDate dataArquivoRetorno;
    @Column(precision = 10, scale = 2)
    private Long sequencialRemessa;
    /**
     * Stored by constant name, so renaming a constant leaves existing rows unreadable.
     */
    @Column
    @Enumerated(EnumType.STRING)
    private SituacaoProtestoArqRetorno situacao;
    @Column
    private OffsetDateTime dataHoraImportacao;
    @Column(columnDefinition = "text")
    private String arquivo;

    /**
     * Inverse side: the detail entity's idprotestoarqretorno field holds the foreign key, and this
     * list is left out of JSON.
     */
    @OneToMany(mappedBy = "idprotestoarqretorno")
    @MetaModelIgnore
    @JsonIgnore
    private List<ProtestoArqRetornoDetalhe> idProtestoArqRetornoTribProtestoArqRetornoDetalhes;

    /**
     * JPA needs this no-argument constructor to build instances.
     */
    public ProtestoArqRetorno() {
    }

}
