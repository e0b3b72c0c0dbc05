/*
 * Flattens a property registration entity into a flat row object of strings, ids, numbers and
 * dates by copying each non-null value from the entity and its related objects. The static from
 * method reads the general registration data first, then casts to the property subtype for
 * location, fiscal, classification, condominium and CIB fields. Fields with no source value stay
 * null.
 */
package br.com.ralronex.tributos.dto.cadastroimobiliario;

import br.com.ralronex.tributos.domain.Bairro;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.CibStatusIntegracaoDominio;
import br.com.ralronex.tributos.domain.Cidade;
import br.com.ralronex.tributos.domain.Condominio;
import br.com.ralronex.tributos.domain.Distrito;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.Quadricula;
import br.com.ralronex.tributos.domain.Setor;
import br.com.ralronex.tributos.domain.SetorQuadra;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliario;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.Optional;

import lombok.Data;

/**
 * Lombok generates the getters and setters that from passes as method references, plus equals,
 * hashCode and toString over every field.
 */
@Data
public class CadastroImobiliarioRowDTO {

    private Long idCadastro;
    private Long cadastroGeral;
    private Long cadastroGeralAnterior;
    private String cnpjCpf;
    private String pessoaNome;
    private String enderecoCompleto;
    private String inscricaoCadastral;
    private Long cep;
    private String numero;
    private String bairro;
    private String cidade;
    private String estado;
    /**
     * Holds the id of the related Quadricula, not a description; distrito below is filled the same
     * way.
     */
    private String quadricula;
    private String distrito;
    private String setor;
    private String quadra;
    private String lote;
    private String unidade;
    /**
     * Boxed so that a registration with no value keeps null here instead of defaulting to false.
     */
    private Boolean exclusaoLogica;
    private String quadraFiscalizacao;
    private String loteFiscalizacao;
    private String tipoImovel;
    private String tipoLote;
    private String complemento;
    private String complementoLote;
    private String situacao;
    private String inscricaoCadastralAnterior;
    private String possuiAreaVerdeRelacionada;
    private String matricula;
    private String nomeCondominio;
    private BigDecimal areaTotalConstruida;
    private BigDecimal areaLote;
    private String cib;
    /**
     * Stores only the id of the status domain object, so callers get a number rather than the
     * object.
     */
    private Long cibStatusIntegracao;
    private LocalDateTime cibDataSincronizacao;

    /**
     * The argument must be non-null and an instance of CadastroImobiliario, or the cast further
     * down throws ClassCastException; its getCibInfo result must also be non-null. Each Optional
     * chain calls a setter only when the value and every object mapped through are present, so a
     * missing relation leaves the row field null instead of throwing.
     */
    public static CadastroImobiliarioRowDTO from(CadastroGeral cadastroGeral) {
        var dto = new CadastroImobiliarioRowDTO();
        
        Optional.ofNullable(cadastroGeral.getId()).ifPresent(dto::setIdCadastro);
        Optional.ofNullable(cadastroGeral.getCadastroGeral()).ifPresent(dto::setCadastroGeral);
        Optional.ofNullable(cadastroGeral.getCadastroGeralAnterior()).ifPresent(dto::setCadastroGeralAnterior);
        // A null Pessoa skips both this line and the next, leaving cnpjCpf and pessoaNome null
        // together.
        Optional.ofNullable(cadastroGeral.getPessoa()).map(Pessoa::getCnpjCpf).ifPresent(dto::setCnpjCpf);
        Optional.ofNullable(cadastroGeral.getPessoa()).map(Pessoa::getNome).ifPresent(dto::setPessoaNome);
        Optional.ofNullable(cadastroGeral.getEnderecoFormatado()).ifPresent(dto::setEnderecoCompleto);
        Optional.ofNullable(cadastroGeral.getExclusaoLogica()).ifPresent(dto::setExclusaoLogica);
        Optional.ofNullable(cadastroGeral.getComplemento()).ifPresent(dto::setComplemento);
        Optional.ofNullable(cadastroGeral.getCep()).ifPresent(dto::setCep);
        Optional.ofNullable(cadastroGeral.getNumero()).ifPresent(dto::setNumero);
        Optional.ofNullable(cadastroGeral.getBairro()).map(Bairro::getDescricao).ifPresent(dto::setBairro);
        Optional.ofNullable(cadastroGeral.getCidade()).map(Cidade::getDescricao).ifPresent(dto::setCidade);
        // The state comes from the Cidade's unidadeFederacao, so a registration without a city has
        // neither cidade nor estado filled.
        Optional.ofNullable(cadastroGeral.getCidade()).map(Cidade::getUnidadeFederacao).ifPresent(dto::setEstado);

        // The general fields above come from the base type; everything from here on needs the
        // property subtype.
        CadastroImobiliario cadastroImobiliario = (CadastroImobiliario) cadastroGeral;
        Optional.ofNullable(cadastroImobiliario.getQuadriculaLocalizacao()).map(Quadricula::getId).ifPresent(dto::setQuadricula);
        Optional.ofNullable(cadastroImobiliario.getDistritoLocalizacao()).map(Distrito::getId).ifPresent(dto::setDistrito);
        Optional.ofNullable(cadastroImobiliario.getSetorLocalizacao()).map(Setor::getSetor).ifPresent(dto::setSetor);   
        Optional.ofNullable(cadastroImobiliario.getQuadraLocalizacao()).map(SetorQuadra::getQuadra).ifPresent(dto::setQuadra);
        Optional.ofNullable(cadastroImobiliario.getLoteLocalizacao()).ifPresent(dto::setLote);
        Optional.ofNullable(cadastroImobiliario.getUnidadeLocalizacao()).ifPresent(dto::setUnidade);
        Optional.ofNullable(cadastroImobiliario.getQuadraFiscalizacao()).ifPresent(dto::setQuadraFiscalizacao);
        Optional.ofNullable(cadastroImobiliario.getLoteFiscalizacao()).ifPresent(dto::setLoteFiscalizacao);
        Optional.ofNullable(cadastroImobiliario.getTipoImovelDescricao()).ifPresent(dto::setTipoImovel);
        Optional.ofNullable(cadastroImobiliario.getTipoLoteDescricao()).ifPresent(dto::setTipoLote);
        Optional.ofNullable(cadastroImobiliario.getComplementoLote()).ifPresent(dto::setComplementoLote);
        Optional.ofNullable(cadastroImobiliario.getSituacaoImobiliarioDescricao()).ifPresent(dto::setSituacao);
       Optional.ofNullable(cadastroImobiliario.getInscricaoCadastral()).ifPresent(dto::setInscricaoCadastral); 
       Optional.ofNullable(cadastroImobiliario.getInscricaoCadastralAnterior()).ifPresent(dto::setInscricaoCadastralAnterior);
       Optional.ofNullable(cadastroImobiliario.getPossuiAreaVerdeRelacionada()).ifPresent(dto::setPossuiAreaVerdeRelacionada);
       Optional.ofNullable(cadastroImobiliario.getMatricula()).ifPresent(dto::setMatricula);
       Optional.ofNullable(cadastroImobiliario.getCondominio()).map(Condominio::getDescricao).ifPresent(dto::setNomeCondominio);
        
       // getCibInfo is dereferenced directly, so only the values inside it are null-checked, not
       // the holder itself.
       Optional.ofNullable(cadastroImobiliario.getCibInfo().getCib()).ifPresent(dto::setCib);
       Optional.ofNullable(cadastroImobiliario.getCibInfo().getCibStatusIntegracao()).map(CibStatusIntegracaoDominio::getId).ifPresent(dto::setCibStatusIntegracao);
       Optional.ofNullable(cadastroImobiliario.getCibInfo().getCibDataSincronizacao()).ifPresent(dto::setCibDataSincronizacao);
       // Assigned without a null check; a null area passes through and gives the same null the
       // untouched field would have.
       dto.setAreaTotalConstruida(cadastroImobiliario.getAreaTotalConstruida());
        dto.setAreaLote(cadastroImobiliario.getAreaLote());
       

        return dto;
    }
    
}
