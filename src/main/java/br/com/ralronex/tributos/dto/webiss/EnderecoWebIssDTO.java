/*
 * Converts addresses between internal registry objects and a JSON address shape whose property
 * names are capitalized, in both directions. Outgoing, a business registry entry becomes a
 * "Localizacao" address, optionally followed by a "Correspondencia" address built from a separate
 * correspondence DTO. Incoming, one of these addresses is mapped to a person-address request, with
 * its type chosen from the Tipo string. Lombok generates the accessors, builder and both
 * constructors, and NON_NULL leaves null fields out of the serialized JSON.
 */
package br.com.ralronex.tributos.dto.webiss;

import static com.fasterxml.jackson.annotation.JsonInclude.Include.NON_NULL;
import static java.util.Optional.ofNullable;

import br.com.ralronex.core.enumerable.common.EnderecoTipo;
import br.com.ralronex.tributos.domain.Bairro;
import br.com.ralronex.tributos.domain.Cidade;
import br.com.ralronex.tributos.domain.Logradouro;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliario;
import br.com.ralronex.tributos.dto.EnderecoCorrespondenciaDTO;
import br.com.ralronex.tributos.ws.rest.dto.pessoa.EnderecoPessoaRequestDTO;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@JsonInclude(NON_NULL)
public class EnderecoWebIssDTO {

    /**
     * Written into Tipo by the two outgoing factories so a receiver can tell the location address
     * from the correspondence address.
     */
    private static final String LOCALIZACAO = "Localizacao";
    private static final String CORRESPONDENCIA = "Correspondencia";

    @JsonProperty("Tipo")
    private String tipo;

    @JsonProperty("Logradouro")
    private String logradouro;

    @JsonProperty("CEP")
    private String cep;

    @JsonProperty("Numero")
    private String numero;

    @JsonProperty("Complemento")
    private String complemento;

    @JsonProperty("Referencia")
    private String referencia;

    @JsonProperty("Bairro")
    private String bairro;

    @JsonProperty("Cidade")
    private String cidade;

    @JsonProperty("Estado")
    private String estado;

    @JsonProperty("CodIBGE")
    private String codIbge;

    /**
     * With a null registry the result is empty, even when a correspondence address is supplied.
     * Otherwise the location address is always at index 0, and the correspondence address follows
     * only when its DTO is non-null, giving a list of size one or two.
     */
    public static List<EnderecoWebIssDTO> fromEnderecoAndEnderecoCorrespondencia(final CadastroMobiliario cadastroMobiliario,
                                                                                 final EnderecoCorrespondenciaDTO enderecoCorrespondencia) {
        final List<EnderecoWebIssDTO> enderecos = new ArrayList<>();
        if (cadastroMobiliario != null) {
            final EnderecoWebIssDTO enderecoPrincipal = fromCadastroMobiliario(cadastroMobiliario);
            enderecos.add(enderecoPrincipal);
            final Optional<EnderecoWebIssDTO> enderecoCorrespondecia = fromEnderecoCorrespondenciaDTO(enderecoCorrespondencia);
            enderecoCorrespondecia.ifPresent(enderecos::add);
        }
        return enderecos;
    }

    /**
     * Returns null for a null registry; each nested lookup is wrapped in ofNullable, so a missing
     * street, neighbourhood or city leaves only the fields that depend on it null instead of
     * throwing.
     */
    public static EnderecoWebIssDTO fromCadastroMobiliario(final CadastroMobiliario cadastroMobiliario) {
        if (cadastroMobiliario == null) {
            return null;
        }
        // CodIBGE is read from the street's own city, while Cidade and Estado come from the
        // registry's city field, so the two sources are separate. Referencia is set to null, which
        // NON_NULL omits from the JSON.
        return EnderecoWebIssDTO.builder()
                .tipo(LOCALIZACAO)
                .logradouro(ofNullable(cadastroMobiliario.getLogradouro()).map(Logradouro::getDescricao).orElse(null))
                .cep(ofNullable(cadastroMobiliario.getCep()).map(String::valueOf).orElse(null))
                .numero(cadastroMobiliario.getNumero())
                .complemento(cadastroMobiliario.getComplemento())
                .referencia(null)
                .codIbge(ofNullable(cadastroMobiliario.getLogradouro()).map(Logradouro::getCidade).map(Cidade::getCodigoIbge).map(String::valueOf).orElse(null))
                .bairro(ofNullable(cadastroMobiliario.getBairro()).map(Bairro::getDescricao).orElse(null))
                .cidade(ofNullable(cadastroMobiliario.getCidade()).map(Cidade::getDescricao).orElse(null))
                .estado(ofNullable(cadastroMobiliario.getCidade()).map(Cidade::getUnidadeFederacao).orElse(null))
                .build();
    }

    /**
     * Past the null check the builder always returns an object, so the Optional is present. Only
     * the IBGE code needs conversion to String; the other values are copied as they are.
     */
    public static Optional<EnderecoWebIssDTO> fromEnderecoCorrespondenciaDTO(final EnderecoCorrespondenciaDTO enderecoCorrespondencia) {
        if (Objects.isNull(enderecoCorrespondencia)) {
            return Optional.empty();
        }

        final EnderecoWebIssDTO enderecoCorrespondeciaWebIss = EnderecoWebIssDTO.builder()
                .tipo(CORRESPONDENCIA)
                .logradouro(enderecoCorrespondencia.getLogradouroDescricao())
                .cep(enderecoCorrespondencia.getCep())
                .numero(enderecoCorrespondencia.getNumero())
                .complemento(enderecoCorrespondencia.getComplemento())
                .referencia(null)
                .codIbge(ofNullable(enderecoCorrespondencia.getCodigoIbge()).map(String::valueOf).orElse(null))
                .bairro(enderecoCorrespondencia.getBairroDescricao())
                .cidade(enderecoCorrespondencia.getCidadeDescricao())
                .estado(enderecoCorrespondencia.getUnidadeFederacao())
                .build();
        return Optional.ofNullable(enderecoCorrespondeciaWebIss);
    }

    /**
     * Matching is an exact, case-sensitive equals against the CORRESPONDENCIA constant's
     * description. Any other value falls through to COMERCIAL.
     */
    private static EnderecoTipo getTipoEnderecoOxyByWebIss(final String enderecoTipo) {
        if (EnderecoTipo.CORRESPONDENCIA.getDescricao().equals(enderecoTipo)) {
            return EnderecoTipo.CORRESPONDENCIA;
        }
        return EnderecoTipo.COMERCIAL;
    }

    /**
     * A null argument still yields a non-null request: every copied field is null and the type is
     * COMERCIAL. Referencia and CodIBGE are not carried over.
     */
    public static EnderecoPessoaRequestDTO toEnderecoPessoaRequestDTO(final EnderecoWebIssDTO enderecoWebIssDTO) {
        final EnderecoPessoaRequestDTO enderecoPessoaRequestDTO = new EnderecoPessoaRequestDTO();
        // For example, a Tipo of "Localizacao" does not match the correspondence description and
        // maps to COMERCIAL.
        enderecoPessoaRequestDTO.setTipoEndereco(getTipoEnderecoOxyByWebIss(ofNullable(enderecoWebIssDTO).map(EnderecoWebIssDTO::getTipo).orElse(null)));
        enderecoPessoaRequestDTO.setCep(ofNullable(enderecoWebIssDTO).map(EnderecoWebIssDTO::getCep).orElse(null));
        enderecoPessoaRequestDTO.setBairro(ofNullable(enderecoWebIssDTO).map(EnderecoWebIssDTO::getBairro).orElse(null));
        enderecoPessoaRequestDTO.setCidade(ofNullable(enderecoWebIssDTO).map(EnderecoWebIssDTO::getCidade).orElse(null));
        enderecoPessoaRequestDTO.setComplemento(ofNullable(enderecoWebIssDTO).map(EnderecoWebIssDTO::getComplemento).orElse(null));
        enderecoPessoaRequestDTO.setLogradouro(ofNullable(enderecoWebIssDTO).map(EnderecoWebIssDTO::getLogradouro).orElse(null));
        enderecoPessoaRequestDTO.setNumero(ofNullable(enderecoWebIssDTO).map(EnderecoWebIssDTO::getNumero).orElse(null));
        // The JSON field Estado is stored as the request's federative unit.
        enderecoPessoaRequestDTO.setUnidadeFederacao(ofNullable(enderecoWebIssDTO).map(EnderecoWebIssDTO::getEstado).orElse(null));
        return enderecoPessoaRequestDTO;
    }

}
