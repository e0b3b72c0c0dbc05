/*
 * JPA entity for a natural or legal person, also indexed by Hibernate Search on id, name, trade
 * name, CPF/CNPJ and RG. Addresses and contacts are child lists cascaded and orphan-removed with
 * the person. The main address and main contact are not foreign keys but sequence numbers,
 * sequenciaEndereco and sequenciaContato, matched against each child's getSequencia().
 * setContatoPrincipal keeps list and number in step, and the CPF/CNPJ helpers strip the mask
 * before validating.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.utils.CpfCnpjUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.persistence.CascadeType;
import javax.persistence.OneToMany;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.converter.TipoPessoaEnumConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.enumerable.common.TipoPessoa;
import br.com.ralronex.core.metamodel.annotation.Caption;

import java.io.Serializable;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.hibernate.search.annotations.Analyze;
import org.hibernate.search.annotations.Analyzer;
import org.hibernate.search.annotations.Field;
import org.hibernate.search.annotations.FieldBridge;
import org.hibernate.search.annotations.Fields;
import org.hibernate.search.annotations.SortableField;
import org.hibernate.search.bridge.builtin.LongBridge;
import org.hibernate.validator.constraints.Length;

/**
 * Person (taxpayer, owner, representative), natural or legal, keyed by column PESSOA.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "PESSOA")
public class Pessoa implements EloEntity<Long>, Serializable {

    /**
     * Indexed unanalysed as idPessoa through LongBridge, so a search matches the exact numeric
     * key.
     */
    @Id
    @EloSequence(sequenceName = "S05PESSOA")
    @Column(name = "pessoa")
    @Caption("Código")
    @Field(name = "idPessoa", analyze = Analyze.NO)
    @FieldBridge(impl = LongBridge.class)
    private Long id;

    /**
     * Indexed by word prefixes (searches analyse the words with dividePalavrasNoEspacoEmBranco_query,
     * see HibernateSearchParams) and whole, for sorting, as nome_sort.
     */
    @Length(max = 150)
    @Caption("Nome")
    @Fields({
            // The analysed field keeps the property's default index name nome, so word queries go
            // there while nome_sort is used only for ordering.
            @Field(analyzer = @Analyzer(definition = "dividePalavrasNoEspacoEmBranco_index")),
            @Field(name = "nome_sort", analyze = Analyze.NO)
    })
    @SortableField(forField = "nome_sort")
    private String nome;

    /**
     * Trade name, searched with the same word-splitting analyzer as nome but with no sort field.
     */
    @Length(max = 150)
    @Caption("Nome Fantasia")
    @Field(analyzer = @Analyzer(definition = "dividePalavrasNoEspacoEmBranco_index"))
    private String nomeFantasia;

    /**
     * The 14-character limit fits an unmasked CNPJ (14 digits) or CPF (11 digits). The index uses
     * the consideraSomenteAlfaNumericos analyzer.
     */
    @Column(name = "cnpj_cpf")
    @Length(max = 14)
    @Caption("CPF/CNPJ")
    @Field(analyzer = @Analyzer(definition = "consideraSomenteAlfaNumericos"))
    private String cnpjCpf;

    /**
     * TipoPessoaEnumConverter turns the enum into its column value and back.
     */
    @Convert(converter = TipoPessoaEnumConverter.class)
    @Caption("Tipo Pessoa")
    private TipoPessoa tipoPessoa;

    /**
     * RG is capped at 20 characters and indexed with the same alphanumeric analyzer as cnpjCpf.
     */
    @Length(max = 20)
    @Caption("RG")
    @Field(analyzer = @Analyzer(definition = "consideraSomenteAlfaNumericos"))
    private String rg;

    @Length(max = 20)
    @Caption("Inscrição Estadual")
    private String inscricaoEstadual;

    @Length(max = 20)
    @Caption("Inscrição Municipal")
    private String inscricaoMunicipal;

    @Length(max = 20)
    @Caption("NIRE")
    private String nire;

    /**
     * Sequence number of the main address within enderecos, not an id. getEnderecoPrincipal
     * resolves it.
     */
    @Caption("Sequência Endereço")
    private Long sequenciaEndereco;

    /**
     * Sequence number of the main contact within contatos. setContatoPrincipal writes it and
     * getContatoPrincipal reads it.
     */
    @Caption("Sequência Contato")
    private Long sequenciaContato;

    /**
     * Birth date with no time part, taken as it is set.
     */
    @Caption("Data Nascimento")
    private LocalDate dataNascimento;

    /** Set when the object is instantiated and kept on update (the geo and Fintel searches filter by it). */
    @Column(updatable = false)
    @Caption("Data da Inclusão")
    private LocalDate dataInclusao = LocalDate.now();

    /**
     * Defaults to the day the object is created. Unlike dataInclusao it stays updatable, and
     * nothing in this class refreshes it.
     */
    @Caption("Data de Alteração")
    private LocalDate dataAlteracao = LocalDate.now();

    /**
     * Flags like this one are stored as strings by BooleanToStringConverter. The defaults make a
     * new person not foreign and not inactive.
     */
    @Convert(converter = BooleanToStringConverter.class)
    @Caption("Estrangeiro")
    private Boolean estrangeiro = false;

    @Convert(converter = BooleanToStringConverter.class)
    @Caption("Inativo")
    private Boolean inativo = false;

    /**
     * A new person counts as a taxpayer until this is set otherwise.
     */
    @Convert(converter = BooleanToStringConverter.class)
    @Caption("Contribuinte")
    private Boolean contribuinte = true;

    @Length(max = 50)
    @Caption("Código Liberação SGO")
    private String codigoLiberacaoSgo;

    /**
     * Mapped to column idunico, a plain value that this class does not generate.
     */
    @Column(name = "idunico")
    @Caption("ID Único")
    private Long idUnico;

    @Length(max = 250)
    @Caption("Atividade Principal")
    private String atividadePrincipal;

    /**
     * Two characters, matching the state-abbreviation length of the RG issuer caption.
     */
    @Length(max = 2)
    @Caption("UF Emissor RG")
    private String estadoEmissor;

    /**
     * Inverse side of the relation: EnderecoPessoa.pessoa owns the foreign key, so each address
     * must point back to this person to be stored. Removing an address from the list deletes its
     * row, and the list is left out of JSON.
     */
    @JsonIgnore
    @OneToMany(mappedBy = "pessoa", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<EnderecoPessoa> enderecos = new ArrayList<>();

    /**
     * Same ownership rules as enderecos. setContatoPrincipal sets the back-reference before adding
     * a contact here.
     */
    @JsonIgnore
    @OneToMany(mappedBy = "pessoa", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<ContatoPessoa> contatos = new ArrayList<>();

    /**
     * The address whose number is sequenciaEndereco, or null.
     */
    public EnderecoPessoa getEnderecoPrincipal() {
        // Scans the list and returns the first address in list order whose number equals
        // sequenciaEndereco. For example, sequenciaEndereco 2 with addresses numbered 1 and 2
        // returns the second one. An empty list gives null.
        return enderecos.stream().filter(e -> Objects.equals(e.getSequencia(), sequenciaEndereco)).findFirst().orElse(null);
    }

    /**
     * The contact whose number is sequenciaContato, or null.
     */
    public ContatoPessoa getContatoPrincipal() {
        // Same lookup as getEnderecoPrincipal, run over contatos with sequenciaContato, and an
        // empty list gives null.
        return contatos.stream().filter(c -> Objects.equals(c.getSequencia(), sequenciaContato)).findFirst().orElse(null);
    }

    /**
     * Makes the given contact the main one: adds it to the person when new and points sequenciaContato at it.
     */
    public void setContatoPrincipal(ContatoPessoa contato) {
        // A null contact only clears the main-contact number and leaves the list untouched.
        if (contato == null) {
            this.sequenciaContato = null;
            return;
        }
        // contains relies on ContatoPessoa equality. A contact already in the list is not added
        // twice, and its back-reference is left as it is.
        if (!contatos.contains(contato)) {
            contato.setPessoa(this);
            contatos.add(contato);
        }
        // The number is copied at this moment, so a later change to the contact's sequence does
        // not follow through to sequenciaContato.
        this.sequenciaContato = contato.getSequencia();
    }

    /**
     * The CPF/CNPJ with only its digits (and letters, for the alphanumeric CNPJ).
     */
    @JsonIgnore
    public String getCnpjCpfSemMascara() {
        // Removes every character outside 0-9, A-Z and a-z, so 123.456.789-09 becomes 12345678909.
        // Null stays null.
        return cnpjCpf == null ? null : cnpjCpf.replaceAll("[^0-9A-Za-z]", "");
    }

    /**
     * JsonIgnore keeps this boolean getter from being serialised as a validCnpjCpf property. The
     * check runs on the unmasked value, so punctuation in cnpjCpf never changes the result.
     */
    @JsonIgnore
    public boolean isValidCnpjCpf() {
        return CpfCnpjUtils.isValidCpfCnpj(getCnpjCpfSemMascara());
    }
}
