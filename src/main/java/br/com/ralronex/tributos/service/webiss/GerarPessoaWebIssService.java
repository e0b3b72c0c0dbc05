/*
 * Builds a local Pessoa record from the data the WebISS API returns for a CPF or CNPJ.
 * incluirPessoa reads the access URL and token from the WebISS parameters and has the download
 * service query the document. It then picks the física or jurídica path by the document's length
 * and hands the resulting IncluirPessoaRequestDTO to PessoaService. The builders copy the identity
 * fields, map each address, and turn each telephone into a contact that also carries the person's
 * name and first e-mail. Any failure inside incluirPessoa is logged and rethrown as one generic
 * WebIssException, within a transaction of its own.
 */
package br.com.ralronex.tributos.service.webiss;

import br.com.ralronex.core.enumerable.common.TipoPessoa;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.webiss.WebIssParametro;
import br.com.ralronex.tributos.dto.webiss.CadastroPessoaFisicaWebIssDTO;
import br.com.ralronex.tributos.dto.webiss.CadastroPessoaJuridicaWebIssDTO;
import br.com.ralronex.tributos.dto.webiss.ConsultaDadosDocumentoWebIssDTO;
import br.com.ralronex.tributos.dto.webiss.EmailWebIssDTO;
import br.com.ralronex.tributos.dto.webiss.EnderecoWebIssDTO;
import br.com.ralronex.tributos.dto.webiss.TelefoneWebIssDTO;
import br.com.ralronex.tributos.enums.webiss.ExceptionWebIssEnum;
import br.com.ralronex.tributos.service.PessoaService;
import br.com.ralronex.tributos.service.exception.WebIssException;
import br.com.ralronex.tributos.ws.rest.dto.pessoa.ContatoPessoaRequestDTO;
import br.com.ralronex.tributos.ws.rest.dto.pessoa.ContatoPessoaTransportDTO;
import br.com.ralronex.tributos.ws.rest.dto.pessoa.EnderecoPessoaRequestDTO;
import br.com.ralronex.tributos.ws.rest.dto.pessoa.EnderecoPessoaTransportDTO;
import br.com.ralronex.tributos.ws.rest.dto.pessoa.IncluirPessoaRequestDTO;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Classe com regras de negócio para Gerar Pessoa para
 * processamentos específicos do WebISS.
 */
@Slf4j
@Service
@AllArgsConstructor
public class GerarPessoaWebIssService {

    /**
     * Persists the assembled request; both incluirPessoaFisica and incluirPessoaJuridica end by
     * calling it.
     */
    private final PessoaService pessoaService;

    /**
     * Source of the access URL and token sent with each WebISS document query.
     */
    private final WebIssParametroService webIssParametroService;

    /**
     * Performs the document query against the WebISS API and returns the parsed response DTO.
     */
    private final DownloadArquivoWebIssService downloadArquivoWebIssService;

    /**
     * Tamanho de caracteres de um CPF.
     */
    private static final int TAMANHO_CPF = 11;

    /**
     * Tamanho de caracteres de um CNPJ.
     */
    private static final int TAMANHO_CNPJ = 14;

    /**
     * Metodo responsável por consultar os dados de uma pessoa na API do webIss a fim
     * de criar uma nova pessoa dentro do sistema.
     * O documento CPF/CNPJ passado como parâmetro definira se deve ou não criar uma pessoa fisica ou juridica.
     *
     * @param documento CPF ou CNPJ Necessários para a consulta na API do webIss.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public Pessoa incluirPessoa(String documento) {
        // REQUIRES_NEW suspends any caller transaction, so this inclusion commits or rolls back on
        // its own.
        try {
            // The query always runs before the length check, so a document of any length is sent
            // to WebISS.
            var consultaDadosDocumentoWebIssDTO = consultarDocumentoWebIss(documento);
            // Only the length chooses the path: 11 characters goes to física and 14 to jurídica.
            // Any other length, for example 13, returns this null without raising an error.
            Pessoa pessoa = null;
            if (documento.length() == TAMANHO_CPF) {
                pessoa = incluirPessoaFisica(consultaDadosDocumentoWebIssDTO);
            }
            if (documento.length() == TAMANHO_CNPJ) {
                pessoa = incluirPessoaJuridica(consultaDadosDocumentoWebIssDTO);
            }
            return pessoa;
        } catch (Exception e) {
            // Every exception is caught here, including the WebIssException thrown by the include
            // methods for a missing section. It is rewrapped as ERRO_GENERICO_AO_GERAR_PESSOA with
            // the original message, so callers see a single error type.
            log.error("Erro ao gerar pessoa com o cnpj/Cpf [{}]. Erro: [{}]",
                    documento, e.getMessage());
            throw new WebIssException(ExceptionWebIssEnum.ERRO_GENERICO_AO_GERAR_PESSOA, e.getMessage());
        }
    }

    /**
     * Consulta um Cpf ou um CNPJ na API do WebIss, retornando um objeto contendo os dados obtidos.
     *
     * @return ConsultaDadosDocumentoWebIssDTO
     */
    private ConsultaDadosDocumentoWebIssDTO consultarDocumentoWebIss(String documento) {
        // The parameters are fetched again on each call rather than cached in this service.
        var webIssParametro = webIssParametroService.getParametrosWebIss();
        // Arguments go in the order URL, token, document.
        return downloadArquivoWebIssService.consultarDocumentoWebIss(
                webIssParametro.getUrlAcesso(),
                webIssParametro.getToken(),
                documento);
    }

    /**
     * Organiza os dados obtidos pela API do WebIss para a criação da pessoa físca.
     *
     * @param consultaDadosDocumentoWebIssDTO dto com os dados necessário para a criação da pessoa.
     */
    public Pessoa incluirPessoaFisica(ConsultaDadosDocumentoWebIssDTO consultaDadosDocumentoWebIssDTO) {
        // A response without the física section is rejected with ERRO_AO_GERAR_PESSOA. Because
        // this line dereferences the response, a null response fails here, and the builders below
        // are reached only with a non-null response.
        if (Objects.isNull(consultaDadosDocumentoWebIssDTO.getPessoaFisicaWebIssDTO())) {
            log.error("A consulta de um CPF na API do WebIss retornou um elemento nulo.");
            throw new WebIssException(ExceptionWebIssEnum.ERRO_AO_GERAR_PESSOA);
        }
        var incluirPessoaRequestDTO = buildPessoaFisicaDTO(consultaDadosDocumentoWebIssDTO);
        // The method is public, so it can also be called directly with a response that was already
        // fetched, bypassing incluirPessoa's error wrapping and transaction.
        return pessoaService.incluirPessoa(incluirPessoaRequestDTO);
    }

    /**
     * Organiza os dados obtidos pela API do WebIss para a criação da pessoa jurídica.
     *
     * @param consultaDadosDocumentoWebIssDTO dto com os dados necessário para a criação da pessoa.
     */
    public Pessoa incluirPessoaJuridica(ConsultaDadosDocumentoWebIssDTO consultaDadosDocumentoWebIssDTO) {
        // Same guard for the jurídica section. A response that carries only the física section
        // fails here even for a 14-character document.
        if (Objects.isNull(consultaDadosDocumentoWebIssDTO.getPessoaJuridicaWebIssDTO())) {
            log.error("A consulta de um CNPJ na API do WebIss retornou um elemento nulo ");
            throw new WebIssException(ExceptionWebIssEnum.ERRO_AO_GERAR_PESSOA);
        }
        var incluirPessoaRequestDTO = buildPessoaJuridicaDTO(consultaDadosDocumentoWebIssDTO);
        return pessoaService.incluirPessoa(incluirPessoaRequestDTO);
    }

    /**
     * Constrói o DTO da Pessoa Física.
     *
     * @param consultaDadosDocumentoWebIssDTO dto de json do webIss.
     */
    private IncluirPessoaRequestDTO buildPessoaFisicaDTO(ConsultaDadosDocumentoWebIssDTO consultaDadosDocumentoWebIssDTO) {
        var pessoaRequest = new IncluirPessoaRequestDTO();
        // The type is fixed by the chosen path, not by inspecting the response.
        pessoaRequest.setTipoPessoa(TipoPessoa.FISICA);
        // The CPF stored is the one in the WebISS response, not the document string passed to
        // incluirPessoa.
        pessoaRequest.setCnpjCpf(Optional.ofNullable(consultaDadosDocumentoWebIssDTO)
                .map(ConsultaDadosDocumentoWebIssDTO::getPessoaFisicaWebIssDTO)
                .map(CadastroPessoaFisicaWebIssDTO::getCpf)
                .orElse(null));
        pessoaRequest.setNome(Optional.ofNullable(consultaDadosDocumentoWebIssDTO)
                .map(ConsultaDadosDocumentoWebIssDTO::getPessoaFisicaWebIssDTO)
                .map(CadastroPessoaFisicaWebIssDTO::getNome)
                .orElse(null));
        // Addresses and contacts are built from the same response, each in its own transport DTO.
        pessoaRequest.setEnderecos(buildEnderecosPessoaFisica(consultaDadosDocumentoWebIssDTO));
        pessoaRequest.setContatos(buildContatosPessoaFisica(consultaDadosDocumentoWebIssDTO));
        return pessoaRequest;
    }

    /**
     * Constrói o DTO da Pessoa Jurídica.
     *
     * @param consultaDadosDocumentoWebIssDTO dto de json do webIss.
     */
    private IncluirPessoaRequestDTO buildPessoaJuridicaDTO(ConsultaDadosDocumentoWebIssDTO consultaDadosDocumentoWebIssDTO) {
        var pessoaRequest = new IncluirPessoaRequestDTO();
        // The type is fixed to JURIDICA for this path.
        pessoaRequest.setTipoPessoa(TipoPessoa.JURIDICA);
        pessoaRequest.setCnpjCpf(Optional.ofNullable(consultaDadosDocumentoWebIssDTO)
                .map(ConsultaDadosDocumentoWebIssDTO::getPessoaJuridicaWebIssDTO)
                .map(CadastroPessoaJuridicaWebIssDTO::getCnpj)
                .orElse(null));
        // The main name gets the razão social, while the nome fantasia goes to its own field
        // below.
        pessoaRequest.setNome(Optional.ofNullable(consultaDadosDocumentoWebIssDTO)
                .map(ConsultaDadosDocumentoWebIssDTO::getPessoaJuridicaWebIssDTO)
                .map(CadastroPessoaJuridicaWebIssDTO::getRazaoSocial)
                .orElse(null));

        pessoaRequest.setNomeFantasia(Optional.ofNullable(consultaDadosDocumentoWebIssDTO)
                .map(ConsultaDadosDocumentoWebIssDTO::getPessoaJuridicaWebIssDTO)
                .map(CadastroPessoaJuridicaWebIssDTO::getNomeFantasia)
                .orElse(null));

        // The inscrição estadual is copied as returned; a missing value stays null.
        pessoaRequest.setInscricaoEstadual(Optional.ofNullable(consultaDadosDocumentoWebIssDTO)
                .map(ConsultaDadosDocumentoWebIssDTO::getPessoaJuridicaWebIssDTO)
                .map(CadastroPessoaJuridicaWebIssDTO::getInscricaoEstadual)
                .orElse(null));

        pessoaRequest.setEnderecos(buildEnderecosPessoaJuridica(consultaDadosDocumentoWebIssDTO));
        pessoaRequest.setContatos(buildContatosPessoaJuridica(consultaDadosDocumentoWebIssDTO));
        return pessoaRequest;
    }

    /**
     * Constrói o DTO de endereços da Pessoa Física.
     *
     * @param consultaDadosDocumentoWebIssDTO dto de json do webIss.
     */
    private EnderecoPessoaTransportDTO buildEnderecosPessoaFisica(ConsultaDadosDocumentoWebIssDTO consultaDadosDocumentoWebIssDTO) {
        // A null address list becomes an empty list, so the transport DTO always gets a non-null
        // items list. Each WebISS address maps to one request in the same order, so two addresses
        // give two items.
        List<EnderecoPessoaRequestDTO> enderecoPessoaRequestDTOList = Optional.ofNullable(consultaDadosDocumentoWebIssDTO)
                .map(ConsultaDadosDocumentoWebIssDTO::getPessoaFisicaWebIssDTO)
                .map(CadastroPessoaFisicaWebIssDTO::getEnderecos)
                .orElse(Collections.emptyList())
                .stream()
                .map(EnderecoWebIssDTO::toEnderecoPessoaRequestDTO)
                .toList();

        // The list is wrapped because PessoaService receives addresses as a transport DTO with
        // items.
        var enderecoPessoaTransportDTO = new EnderecoPessoaTransportDTO();
        enderecoPessoaTransportDTO.setItems(enderecoPessoaRequestDTOList);
        return enderecoPessoaTransportDTO;
    }

    /**
     * Constrói o DTO de endereços da Pessoa Juridica.
     *
     * @param consultaDadosDocumentoWebIssDTO dto de json do webIss.
     */
    private EnderecoPessoaTransportDTO buildEnderecosPessoaJuridica(ConsultaDadosDocumentoWebIssDTO consultaDadosDocumentoWebIssDTO) {
        // Same mapping as the física version, reading the addresses from the jurídica section.
        List<EnderecoPessoaRequestDTO> enderecoPessoaRequestDTOList = Optional.ofNullable(consultaDadosDocumentoWebIssDTO)
                .map(ConsultaDadosDocumentoWebIssDTO::getPessoaJuridicaWebIssDTO)
                .map(CadastroPessoaJuridicaWebIssDTO::getEnderecos)
                .orElse(Collections.emptyList())
                .stream()
                .map(EnderecoWebIssDTO::toEnderecoPessoaRequestDTO)
                .toList();

        var enderecoPessoaTransportDTO = new EnderecoPessoaTransportDTO();
        enderecoPessoaTransportDTO.setItems(enderecoPessoaRequestDTOList);
        return enderecoPessoaTransportDTO;
    }

    /**
     * Constrói o DTO de contatos da Pessoa Física.
     *
     * @param consultaDadosDocumentoWebIssDTO dto de json do webIss.
     */
    private ContatoPessoaTransportDTO buildContatosPessoaFisica(ConsultaDadosDocumentoWebIssDTO consultaDadosDocumentoWebIssDTO) {

        // The name is read once and copied into every contact built below.
        final var nome = Optional.ofNullable(consultaDadosDocumentoWebIssDTO)
                .map(ConsultaDadosDocumentoWebIssDTO::getPessoaFisicaWebIssDTO)
                .map(CadastroPessoaFisicaWebIssDTO::getNome)
                .orElse(null);

        // Only the first e-mail in the list is kept; for [a, b] the value is a. An empty or null
        // list gives null.
        final var email = Optional.ofNullable(consultaDadosDocumentoWebIssDTO)
                .map(ConsultaDadosDocumentoWebIssDTO::getPessoaFisicaWebIssDTO)
                .map(CadastroPessoaFisicaWebIssDTO::getEmails)
                .orElse(Collections.emptyList())
                .stream()
                .map(EmailWebIssDTO::getEmail)
                .findFirst()
                .orElse(null);

        // One contact is created per telephone, each with the same name and e-mail. Two phones and
        // one e-mail give two contacts that both carry that e-mail. With no telephones no contact
        // is created, even when an e-mail exists.
        List<ContatoPessoaRequestDTO> contatoPessoaRequestDTOList = Optional.ofNullable(consultaDadosDocumentoWebIssDTO)
                .map(ConsultaDadosDocumentoWebIssDTO::getPessoaFisicaWebIssDTO)
                .map(CadastroPessoaFisicaWebIssDTO::getTelefones)
                .orElse(Collections.emptyList())
                .stream()
                .map(telefoneWebIssDTO -> TelefoneWebIssDTO.toContatoPessoaRequestDTO(telefoneWebIssDTO, nome, email))
                .toList();

        // An empty phone list still yields a transport DTO with an empty items list.
        var contatoPessoaTransportDTO = new ContatoPessoaTransportDTO();
        contatoPessoaTransportDTO.setItems(contatoPessoaRequestDTOList);
        return contatoPessoaTransportDTO;
    }

    /**
     * Constrói o DTO de contatos da Pessoa Jurídica.
     *
     * @param consultaDadosDocumentoWebIssDTO dto de json do webIss.
     */
    private ContatoPessoaTransportDTO buildContatosPessoaJuridica(ConsultaDadosDocumentoWebIssDTO consultaDadosDocumentoWebIssDTO) {

        // For a company the contact name is the razão social, matching the main name set in
        // buildPessoaJuridicaDTO.
        final var nome = Optional.ofNullable(consultaDadosDocumentoWebIssDTO)
                .map(ConsultaDadosDocumentoWebIssDTO::getPessoaJuridicaWebIssDTO)
                .map(CadastroPessoaJuridicaWebIssDTO::getRazaoSocial)
                .orElse(null);

        // As with física, only the first e-mail is used, and a null or empty list gives null.
        final var email = Optional.ofNullable(consultaDadosDocumentoWebIssDTO)
                .map(ConsultaDadosDocumentoWebIssDTO::getPessoaJuridicaWebIssDTO)
                .map(CadastroPessoaJuridicaWebIssDTO::getEmails)
                .orElse(Collections.emptyList())
                .stream()
                .map(EmailWebIssDTO::getEmail)
                .findFirst()
                .orElse(null);

        // One contact per telephone again, so a company with e-mails but no phones ends up with no
        // contacts.
        List<ContatoPessoaRequestDTO> contatoPessoaRequestDTOList = Optional.ofNullable(consultaDadosDocumentoWebIssDTO)
                .map(ConsultaDadosDocumentoWebIssDTO::getPessoaJuridicaWebIssDTO)
                .map(CadastroPessoaJuridicaWebIssDTO::getTelefones)
                .orElse(Collections.emptyList())
                .stream()
                .map(telefoneWebIssDTO -> TelefoneWebIssDTO.toContatoPessoaRequestDTO(telefoneWebIssDTO, nome, email))
                .toList();

        var contatoPessoaTransportDTO = new ContatoPessoaTransportDTO();
        contatoPessoaTransportDTO.setItems(contatoPessoaRequestDTOList);
        return contatoPessoaTransportDTO;
    }
}
