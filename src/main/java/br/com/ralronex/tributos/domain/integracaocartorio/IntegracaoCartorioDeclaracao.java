/*
 * Maps one declaration received through a notary-office integration import to a row of the
 * tribintegcartoriodeclaracao table. Each declaration belongs to one import and owns three child
 * lists: alienantes, adquirentes and municipiosUF. Persisting or deleting a declaration carries
 * over to these children. The fields hold property location, registry references, transaction
 * values and yes/no indicators, and Lombok generates all of their accessors.
 */
package br.com.ralronex.tributos.domain.integracaocartorio;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.enums.integracaocartorio.DestinacaoCartorio;
import br.com.ralronex.tributos.enums.integracaocartorio.FormaPagamentoCartorio;
import br.com.ralronex.tributos.enums.integracaocartorio.NaturezaTituloCartorio;
import br.com.ralronex.tributos.enums.integracaocartorio.TipoAtoCartorio;
import br.com.ralronex.tributos.enums.integracaocartorio.TipoDeclaracaoCartorio;
import br.com.ralronex.tributos.enums.integracaocartorio.TipoImovelCartorio;
import br.com.ralronex.tributos.enums.integracaocartorio.TipoLivroCartorio;
import br.com.ralronex.tributos.enums.integracaocartorio.TipoOperacaoImobiliariaCartorio;
import br.com.ralronex.tributos.enums.integracaocartorio.TipoParteTransacionadaCartorio;
import br.com.ralronex.tributos.enums.integracaocartorio.TipoServicoCartorio;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Convert;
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
 * Equality, hash code and toString use only id. As a result, toString never touches the lazy
 * import or the child collections. Two new instances whose ids are both still null compare equal
 * under the generated equals, so don't keep unsaved declarations in hash-based sets.
 */
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
@Entity
@Table(name = "tribintegcartoriodeclaracao")
public class IntegracaoCartorioDeclaracao implements EloEntity<Long> {

    /**
     * The id value comes from the sequence named in EloSequence, not from the caller. It stays
     * null until that assignment takes place.
     */
    @Id
    @EloSequence(sequenceName = "s05integcartoriodeclaracao")
    @Column(name = "id")
    private Long id;

    /**
     * This is the owning side of the link to the import. The import is loaded lazily, so it is
     * read only when first accessed inside an open persistence context. JsonIgnore keeps it out of
     * JSON output, which stops serialization from walking back to the parent.
     */
    @JsonIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "idimportacao")
    private IntegracaoCartorioImportacao importacao;

    /**
     * No Enumerated annotation is given here, so JPA uses its default ordinal mapping. The
     * database stores the constant's position, so reordering or inserting constants in
     * TipoServicoCartorio changes the meaning of rows already saved. The same applies to every
     * other enum field in this entity.
     */
    @Column(name = "tiposervico")
    private TipoServicoCartorio tipoServico;

    @Column(name = "tipodeclaracao")
    private TipoDeclaracaoCartorio tipoDeclaracao;

    @Column(name = "matricula")
    private String matricula;

    @Column(name = "transcricao")
    private Integer transcricao;

    @Column(name = "codnacmatricula")
    private String codigoNacionalMatricula;

    @Column(name = "matriculanotarial")
    private String matriculaNotarialEletronica;

    @Column(name = "tpoperacaoimob")
    private TipoOperacaoImobiliariaCartorio tipoOperacaoImobiliaria;

    @Column(name = "descoutrasoperacoes")
    private String descricaoOutrasOperacoesImobiliarias;

    @Column(name = "dtlavratura")
    private LocalDate dataLavraturaRegistroAverbacao;

    @Column(name = "dtnegociojuridico")
    private LocalDate dataNegocioJuridico;

    @Column(name = "destinacao")
    private DestinacaoCartorio destinacao;

    @Column(name = "tipologradouro")
    private String tipoLogradouro;

    @Column(name = "nomelogradouro")
    private String nomeLogradouro;

    @Column(name = "numeroimovel")
    private String numeroImovel;

    @Column(name = "complementoendereco")
    private String complementoEndereco;

    @Column(name = "complementonumero")
    private String complementoNumeroImovel;

    @Column(name = "bairro")
    private String bairro;

    @Column(name = "inscricaomunicipal")
    private String inscricaoMunicipal;

    @Column(name = "codigoibge")
    private String codigoIbge;

    @Column(name = "denominacao")
    private String denominacao;

    @Column(name = "localizacao")
    private String localizacao;

    @Column(name = "cib")
    private String cib;

    @Column(name = "codigoincra")
    private String codigoIncra;

    @Column(name = "tipoato")
    private TipoAtoCartorio tipoAto;

    @Column(name = "nrregistroaverbacao")
    private String numeroRegistroAverbacao;

    @Column(name = "naturezatitulo")
    private NaturezaTituloCartorio naturezaTitulo;

    @Column(name = "nrregistro")
    private String numeroRegistro;

    @Column(name = "numeroliv")
    private String numeroLivro;

    @Column(name = "folha")
    private String folha;

    @Column(name = "tipolivro")
    private TipoLivroCartorio tipoLivro;

    @Column(name = "vloperacaoimob")
    private BigDecimal valorOperacaoImobiliaria;

    @Column(name = "vlbasecalculoitbi")
    private BigDecimal valorBaseCalculoItbiItcmd;

    @Column(name = "formapagamento")
    private FormaPagamentoCartorio formaPagamento;

    /**
     * The value passes through BooleanToStringConverter, so the column holds that converter's
     * representation rather than a database boolean. Queries written against this column must
     * match that form. The same holds for the other converted indicators below.
     */
    @Convert(converter = BooleanToStringConverter.class)
    @Column(name = "indalienacaofid")
    private Boolean indicadorAlienacaoFiduciaria;

    @Column(name = "vlpagoatedataato")
    private BigDecimal valorPagoAteDataAto;

    @Column(name = "vlpagomoedaata")
    private BigDecimal valorPagoMoedaCorrenteDataAto;

    @Column(name = "vlpartransacionada")
    private BigDecimal valorParteTransacionada;

    @Column(name = "mesanoultimaparc")
    private LocalDate mesAnoUltimaParcela;

    @Column(name = "areaimovel")
    private BigDecimal areaImovel;

    @Column(name = "areaconstruida")
    private BigDecimal areaConstruida;

    @Column(name = "tipoimovel")
    private TipoImovelCartorio tipoImovel;

    @Column(name = "cep")
    private String cep;

    @Column(name = "tppartransacionada")
    private TipoParteTransacionadaCartorio tipoParteTransacionada;

    @Column(name = "certautorizacaotr")
    private String certidaoAutorizacaoTransferencia;

    @Column(name = "registrimobpatrim")
    private String registroImobiliarioPatrimonial;

    @Convert(converter = BooleanToStringConverter.class)
    @Column(name = "indimovpublicouniao")
    private Boolean indicadorImovelPublicoUniao;

    @Convert(converter = BooleanToStringConverter.class)
    @Column(name = "indareaconstruidanc")
    private Boolean indicadorAreaConstruidaNaoConsta;

    @Convert(converter = BooleanToStringConverter.class)
    @Column(name = "indarealotenc")
    private Boolean indicadorAreaLoteNaoConsta;

    @Convert(converter = BooleanToStringConverter.class)
    @Column(name = "indnaoconstvlbase")
    private Boolean indicadorNaoConstaValorBaseCalculoItbiItcmd;

    @Convert(converter = BooleanToStringConverter.class)
    @Column(name = "indnaoconstvlopimob")
    private Boolean indicadorNaoConstaValorOperacaoImobiliaria;

    @Convert(converter = BooleanToStringConverter.class)
    @Column(name = "indpagamentodinheiro")
    private Boolean indicadorPagamentoDinheiro;

    @Convert(converter = BooleanToStringConverter.class)
    @Column(name = "indpermutabens")
    private Boolean indicadorPermutaBens;

    @Convert(converter = BooleanToStringConverter.class)
    @Column(name = "indretificacaoato")
    private Boolean retificacaoAto;

    @Convert(converter = BooleanToStringConverter.class)
    @Column(name = "existedoianterior")
    private Boolean existeDoiAnterior;

    /**
     * The declaracao field on each IntegracaoCartorioAlienante owns the foreign key. Adding an
     * item to this list without also setting its declaracao leaves the link unsaved. Removing an
     * item deletes its row because of orphanRemoval. To replace the contents, clear and refill
     * this list rather than passing a new list to the setter.
     */
    @OneToMany(mappedBy = "declaracao", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<IntegracaoCartorioAlienante> alienantes = new ArrayList<>();

    /**
     * Follows the same ownership and cascade rules as alienantes.
     * IntegracaoCartorioAdquirente.declaracao must point back to this entity for the row to be
     * linked.
     */
    @OneToMany(mappedBy = "declaracao", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<IntegracaoCartorioAdquirente> adquirentes = new ArrayList<>();

    /**
     * Rows here are linked through IntegracaoCartorioMunicipioImovel.declaracao. They are saved
     * and removed together with the declaration, just like the two lists above.
     */
    @OneToMany(mappedBy = "declaracao", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<IntegracaoCartorioMunicipioImovel> municipiosUF = new ArrayList<>();

}
