/*
 * JPA entity for rows of tribcadastrogeralmemoria, each tied to a parent MemoriaCadastro and
 * identified by a three-part embedded key, with a separate idKey taken from a named sequence.
 * Several references and columns reuse key or shared columns and are marked non-insertable and
 * non-updatable, so they only reflect stored values. Equality and hashing use the key alone.
 */
package br.com.ralronex.tributos.domain.memoria;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.tributos.domain.Bairro;
import br.com.ralronex.tributos.domain.Cidade;
import br.com.ralronex.tributos.domain.Logradouro;
import br.com.ralronex.tributos.domain.MotivoExclusaoLogica;
import br.com.ralronex.tributos.domain.sanepar.SaneparMatricula;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.validator.constraints.Length;

@Entity
@Table( name = "tribcadastrogeralmemoria" )
@NoArgsConstructor
@Getter
@Setter
@ToString( callSuper = true, onlyExplicitlyIncluded = true )
@EqualsAndHashCode( of = "id" )
public class CadastroGeralMemoria implements EloEntity<CadastroGeralMemoriaId>, Serializable {

  @EmbeddedId
  private CadastroGeralMemoriaId id;

  @EloSequence( sequenceName = "S_TRIBCADGERALMEM_IDKEY" )
  private Long idKey;

  /**
   * Loaded only on first access, and its join column is never written from here, so reassigning
   * this reference does not change the stored parent link.
   */
  @ManyToOne( fetch = FetchType.LAZY )
  @JoinColumn( name = "idmemoriacadastro", insertable = false, updatable = false )
  private MemoriaCadastro memoriaCadastro;

  private Long pessoa;

  /**
   * Stored through BooleanToStringConverter and set to FALSE at construction, so a new record
   * starts as not excluded; the other flags initialised to FALSE below follow the same pattern.
   */
  @Convert( converter = BooleanToStringConverter.class )
  @Caption( "Exclusão Lógica" )
  private Boolean exclusaoLogica = Boolean.FALSE;

  /**
   * Resolved from the pair of columns cidade and logradouro, both read-only here; cidade is also
   * the column behind the cidade reference below, so the street is looked up within that same
   * city.
   */
  @ManyToOne
  @JoinColumns( {
          @JoinColumn( name = "cidade", referencedColumnName = "cidade", insertable = false,
                  updatable = false ),
          @JoinColumn( name = "logradouro", referencedColumnName = "logradouro", insertable = false,
                  updatable = false ) } )
  @Caption( "Logradouro" )
  private Logradouro logradouro;

  @Length( max = 10 )
  @Caption( "Número" )
  private String numero;

  @Convert( converter = BooleanToStringConverter.class )
  @Caption( "Englobado" )
  private Boolean englobado = Boolean.FALSE;

  @Length( max = 100 )
  @Caption( "Complemento" )
  private String complemento;

  @Convert( converter = BooleanToStringConverter.class )
  @Caption( "Suspenso Emissão" )
  private Boolean suspensoEmissao = Boolean.FALSE;

  @ManyToOne
  @JoinColumn( name = "cidade", insertable = false, updatable = false )
  @Caption( "Cidade" )
  private Cidade cidade;

  @ManyToOne
  @JoinColumn( name = "bairro" )
  @Caption( "Bairro" )
  private Bairro bairro;

  @Convert( converter = BooleanToStringConverter.class )
  @Caption( "Correspondência Local" )
  private Boolean correspondenciaLocal = Boolean.FALSE;

  /**
   * Both dates take the current day when the object is constructed, not when it is saved; for a
   * loaded row the stored values replace them.
   */
  @Caption( "Data da Inclusão" )
  private LocalDate dataInclusao = LocalDate.now();

  @Caption( "Data de Alteração" )
  private LocalDate dataAlteracao = LocalDate.now();

  /**
   * Unlike the other flags it has no default, so it stays null until set.
   */
  @Convert( converter = BooleanToStringConverter.class )
  @Caption( "Débito Automático" )
  private Boolean debitoAutomatico;

  @Length( max = 25 )
  @Caption( "Identificação" )
  private String identificacao;

  @Length( max = 250 )
  @Caption( "Usuário da Última alteração" )
  private String usuario;

  @Caption( "CEP" )
  private Long cep;

  @ManyToOne
  @Caption( "Motivo Exclusao Logica" )
  private MotivoExclusaoLogica motivoExclusaoLogica;

  @Caption( "Data Restauracao Logica" )
  private LocalDate dataRestauracaoLogica;

  @Caption( "Data Exclusao Logica" )
  private LocalDate dataExclusaoLogica;

  @Length( max = 100 )
  @Caption( "Endereço Correspondência" )
  private String enderecoCorrespondencia;

  @Length( max = 20 )
  @Caption( "Número Correspondência" )
  private String numeroCorrespondencia;

  @Length( max = 100 )
  @Caption( "Complemento Correspondência" )
  private String complementoCorrespondencia;

  @Length( max = 100 )
  @Caption( "Cidade/UF Correspondência" )
  private String cidadeUfCorrespondencia;

  @Length( max = 20 )
  @Caption( "CEP Correspondência" )
  private String cepCorrespondencia;

  @Length( max = 100 )
  @Caption( "Bairro Correspondencia" )
  private String bairroCorrespondencia;

  @Convert( converter = BooleanToStringConverter.class )
  @Caption( "Endereço Entrega Carne Anual" )
  private Boolean enderecoEntregaCarneAnual;

  @Length( max = 2 )
  @Caption( "UF Correspondência" )
  private String ufCorrespondencia;

  @NotNull
  @Caption( "Tipo de Cadastro" )
  @Column( name = "tipocadastro", insertable = false, updatable = false )
  private Long tipoCadastro;

  @Caption( "Código do Cadastro" )
  @Column( name = "cadastrogeral", insertable = false, updatable = false )
  private Long cadastroGeral;

  /**
   * Joined on the type and register columns; the list is final, so Lombok generates no setter and
   * callers change its contents instead, while the read-only join columns keep those changes from
   * writing any link.
   */
  @OneToMany( fetch = FetchType.LAZY )
  @JoinColumns( {
              @JoinColumn( name = "tipoCadastro", referencedColumnName = "tipoCadastro",
                      insertable = false, updatable = false ),
              @JoinColumn( name = "cadastroGeral", referencedColumnName = "cadastroGeral",
                      insertable = false, updatable = false ) } )
  @Caption( "Convênio Sanepar" )
  private final List<SaneparMatricula> saneparMatriculas = new ArrayList<>();

  @OneToMany( fetch = FetchType.LAZY, mappedBy = "cadastroGeralMemoria" )
  private List<CadastroGeralIsencaoMemoria> isencoesMemoria = new ArrayList<>();

  /**
   * Persist, merge, remove and the other entity operations on this record cascade to every terrain
   * answer, while the answers own the relationship through their cadastroGeral side.
   */
  @OneToMany( cascade = CascadeType.ALL, mappedBy = "cadastroGeral" )
  @Caption( "Boletim Terreno" )
  private final List<RespostaTerrenoMemoria> respostasTerrenoMemoria = new ArrayList<>();

}
