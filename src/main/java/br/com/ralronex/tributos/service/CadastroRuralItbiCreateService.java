/*
 * Creates and saves a rural registration from an ITBI request. create copies the request fields
 * into a new CadastroRural of type RURAL and builds the address text from the described address
 * plus any district or sector the taxpayer gave. Each owner DTO becomes a Proprietario: its Pessoa
 * is found by CPF/CNPJ or registered, and its Vinculo is looked up by type. The entity is then
 * handed to CadastroRuralService.saveComCadastroGeralSequencial, which takes a number from the
 * rural sequence when none is set, and the saved entity is returned as a CadastroRuralItbiDTO.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.Proprietario;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoVinculo;
import br.com.ralronex.tributos.domain.Vinculo;
import br.com.ralronex.tributos.domain.rural.CadastroRural;
import br.com.ralronex.tributos.dto.cadastrorural.CadastroRuralItbiDTO;
import br.com.ralronex.tributos.dto.itbi.CadastroRuralItbiCreateDTO;
import br.com.ralronex.tributos.dto.itbi.ProprietarioItbiDTO;
import br.com.ralronex.tributos.ws.rest.dto.pessoa.IncluirPessoaRequestDTO;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class CadastroRuralItbiCreateService {

    private final CadastroRuralService cadastroRuralService;
    private final PessoaService pessoaService;
    private final VinculoService vinculoService;

    /**
     * The user comes from the request, so CadastroRuralService.beforeSave keeps it and does not
     * fall back to the logged-in user. The number is not set here; saveComCadastroGeralSequencial
     * assigns it.
     */
    public CadastroRuralItbiDTO create(CadastroRuralItbiCreateDTO createDTO) {
        CadastroRural cadastroRural = new CadastroRural();
        cadastroRural.setTipoCadastro(TipoCadastro.RURAL);
        cadastroRural.setUsuario(createDTO.getUsuario());
        cadastroRural.setNomePropriedade(createDTO.getNome());
        cadastroRural.setEndereco(this.montaEnderecoComDistritoSetorInformado(createDTO));
        cadastroRural.setLote(createDTO.getLote());
        cadastroRural.setCodigoIncra(createDTO.getNumeroIncra());
        cadastroRural.setNumeroImovelReceita(createDTO.getNumeroImovelReceita());
        cadastroRural.setQuantidadeAlqueires(createDTO.getQuantidadeAlqueires());
        cadastroRural.setQuantidadeHectares(createDTO.getQuantidadeHectares());
        cadastroRural.setAreaTotal(createDTO.getAreaTotal());
        // Owners are appended to the entity's own list in request order, and each one may trigger
        // a person insert or a vinculo lookup as it is mapped.
        createDTO.getProprietarios().stream().map(this::toProprietario)
                .forEach(cadastroRural.getProprietarios()::add);

        return CadastroRuralItbiDTO.from(
                cadastroRuralService.saveComCadastroGeralSequencial(cadastroRural));
    }

    /**
     * Principal and percentual are copied unchanged. The Vinculo is null when the DTO gives none.
     */
    private Proprietario toProprietario(ProprietarioItbiDTO proprietarioDTO) {
        Proprietario proprietario = new Proprietario();
        proprietario.setPessoa(resolvePessoa(proprietarioDTO));
        proprietario.setPrincipal(proprietarioDTO.getPrincipal());
        proprietario.setPercentual(proprietarioDTO.getPercentual());
        proprietario.setVinculo(resolveVinculo(proprietarioDTO));
        return proprietario;
    }

    /**
     * An existing Pessoa with the same CPF/CNPJ is reused, so two owners or two requests with one
     * document share a single person record. A new one is registered only when the lookup returns
     * null.
     */
    private Pessoa resolvePessoa(ProprietarioItbiDTO proprietarioDTO) {
        Pessoa pessoa = pessoaService.findByCnpjCpf(proprietarioDTO.getCnpjCpf());
        if (Objects.isNull(pessoa)) {
            IncluirPessoaRequestDTO incluirPessoaRequestDTO =
                    IncluirPessoaRequestDTO.from(proprietarioDTO.toPessoaDTO());
            pessoa = pessoaService.incluirPessoa(incluirPessoaRequestDTO);
        }
        return pessoa;
    }

    /**
     * A null vinculo value skips the lookup and returns null. Otherwise the raw value is parsed
     * with TipoVinculo.fromValue, and the stored Vinculo of that type is fetched.
     */
    private Vinculo resolveVinculo(ProprietarioItbiDTO proprietarioDTO) {
        if (Objects.isNull(proprietarioDTO.getVinculo())) {
            return null;
        }
        TipoVinculo tipoVinculo = TipoVinculo.fromValue(proprietarioDTO.getVinculo());
        return vinculoService.findVinculoByTipoVinculo(tipoVinculo);
    }

    /**
     * Blank parts are dropped and the rest are joined with ". ". Example: address "Estrada 5",
     * district "Norte" and a blank sector give "Estrada 5. Distrito informado pelo contribuinte:
     * Norte". If all three are blank or null, the result is an empty string.
     */
    private String montaEnderecoComDistritoSetorInformado(CadastroRuralItbiCreateDTO createDTO) {
        List<String> partes = Stream.of(
                        createDTO.getEnderecoDescrito(),
                        StringUtils.isNotBlank(createDTO.getDistritoInformado()) ?
                                "Distrito informado pelo contribuinte: " + createDTO.getDistritoInformado() : "",
                        StringUtils.isNotBlank(createDTO.getSetorInformado()) ?
                                "Setor informado pelo contribuinte: " + createDTO.getSetorInformado() : ""
                )
                .filter(StringUtils::isNotBlank)
                .collect(Collectors.toList());
        return String.join(". ", partes);
    }
}
