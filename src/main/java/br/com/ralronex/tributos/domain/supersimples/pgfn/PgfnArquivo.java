/*
 * Maps one PGFN file record to table tribpgfnarquivo, with fields for import date, user, file
 * name, record type, layout version, generation date, file hash and status; PgfnDadosDebito rows
 * point back to it.
 */
package br.com.ralronex.tributos.domain.supersimples.pgfn;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.enums.supersimples.pgfn.SituacaoArquivoPgfn;

import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

@Getter
@Setter
@ToString(of = "id")
@FieldDefaults(level = AccessLevel.PRIVATE)
@EqualsAndHashCode(of = "id")
@NoArgsConstructor
@Entity
@Table(name = "tribpgfnarquivo")
public class PgfnArquivo implements EloEntity<Long> {

    @Id
    @Column(name = "idpgfnarquivo")
    @EloSequence(sequenceName = "s05idpgfnarquivo")
    private Long id;
    private LocalDate dataImportacao;
    private String usuario;
    private String nomeArquivo;
    private Long tipoRegistro;
    private String versaoLayout;
    private LocalDate dataGeracao;

    @Column(name = "hasharquivo")
    private String hash;

    private Long idArquivo;

    /**
     * Persisted as the constant's name, so renaming a SituacaoArquivoPgfn constant leaves existing
     * rows unmatched.
     */
    @Enumerated(EnumType.STRING)
    private SituacaoArquivoPgfn situacao;

}
