/*
 * Records one imported notary file as a JPA entity on table tribintegracaocartorio: its file name,
 * hash, import date, user and declared count, plus the lazily loaded Cartorio. It owns the
 * IntegracaoCartorioDeclaracao rows mapped by their importacao field, cascading every operation
 * and deleting any declaration removed from the list. Nothing here keeps quantidadeDeclaracoes
 * equal to the list's size. idArquivoS3 has no @Column, so its column name follows the provider's
 * default naming.
 */
package br.com.ralronex.tributos.domain.integracaocartorio;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.Cartorio;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Entidade de importação de arquivo da integração com cartórios.
 */
@Getter
@Setter
@EqualsAndHashCode(of = {"id"})
@ToString(of = {"id"})
@Entity
@Table(name = "tribintegracaocartorio")
public class IntegracaoCartorioImportacao implements EloEntity<Long> {

    // Primary key from sequence s05integracaocartorio. It is the only field in equals, hashCode
    // and toString, so instances with a null id compare equal.
    @Id
    @EloSequence(sequenceName = "s05integracaocartorio")
    @Column(name = "id")
    private Long id;

    /** Nome do arquivo importado */
    @Column(name = "nomearquivo")
    private String nomeArquivo;

    /** Hash da importação */
    @Column(name = "hashimportacao")
    private String hashImportacao;

    /** Data da importação */
    @Column(name = "dataimportacao")
    private LocalDate dataImportacao;

    /** Usuário que importou */
    @Column(name = "usuario")
    private String usuario;

    /** Quantidade de declarações */
    @Column(name = "qtdedeclaracoes")
    private Integer quantidadeDeclaracoes;

    /** Declarações importadas (one-to-many) */
    @OneToMany(mappedBy = "importacao", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<IntegracaoCartorioDeclaracao> declaracoes = new ArrayList<>();

    /** ID do arquivo no S3 */
    private Long idArquivoS3;

    /** Cartório da importação */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "idcartorio")
    private Cartorio cartorio;

    @Column(name = "cns")
    private String cns;

    @Column(name = "ibge")
    private String ibge;

    // Stored as free text; this entity applies no format to it.
    @Column(name = "periodo")
    private String periodo;

    // Holds a date only, with no time part.
    @Column(name = "datasolicitacao")
    private LocalDate dataSolicitacao;

}
