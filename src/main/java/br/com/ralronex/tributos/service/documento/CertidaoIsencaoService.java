/*
 * Issues and edits the exemption certificate (CERTIDAO_ISENCAO). save first resolves the
 * generation data from either a general registration or a person, as chosen by the porCadastro
 * flag. It then requires CadastroGeralIsencaoRepository to report an exemption for the
 * registration's type and number in the current year. Only after that does GeraDocumentoService
 * build the document and DocumentoService save it. editar runs the same exemption check with the
 * type and number carried in the DTO, then delegates the edit.
 */
package br.com.ralronex.tributos.service.documento;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoDocumentoEnum;
import br.com.ralronex.tributos.dto.DocumentoDTO;
import br.com.ralronex.tributos.dto.DocumentoGenericoDTO;
import br.com.ralronex.tributos.dto.DocumentoSearchInitialValuesDTO;
import br.com.ralronex.tributos.dto.GeracaoDocumentoDTO;
import br.com.ralronex.tributos.repository.CadastroGeralIsencaoRepository;
import br.com.ralronex.tributos.repository.CadastroGeralRepository;
import br.com.ralronex.tributos.service.DocumentoService;
import br.com.ralronex.tributos.service.GeraDocumentoService;
import br.com.ralronex.tributos.service.PessoaService;

import java.time.LocalDate;
import java.util.Objects;

import javax.validation.Valid;

import org.springframework.stereotype.Service;

/**
 * Spring service holding only the five injected collaborators.
 */
@Service
public class CertidaoIsencaoService {

    private final CadastroGeralIsencaoRepository cadastroGeralIsencaoRepository;
    private final CadastroGeralRepository cadastroGeralRepository;
    private final PessoaService pessoaService;
    private final GeraDocumentoService geraDocumentoService;
    private final DocumentoService documentoService;

    public CertidaoIsencaoService(CadastroGeralIsencaoRepository cadastroGeralIsencaoRepository,
                                  CadastroGeralRepository cadastroGeralRepository,
                                  PessoaService pessoaService,
                                  GeraDocumentoService geraDocumentoService,
                                  DocumentoService documentoService) {
        this.cadastroGeralIsencaoRepository = cadastroGeralIsencaoRepository;
        this.cadastroGeralRepository = cadastroGeralRepository;
        this.pessoaService = pessoaService;
        this.geraDocumentoService = geraDocumentoService;
        this.documentoService = documentoService;
    }

    /**
     * The year comes from LocalDate.now() on the system clock and default zone, widened to Long.
     * The repository answers with a Boolean, and a false answer throws EloValidationException.
     */
    private void validatePossuiIsencao(TipoCadastro tipoCadastro, Long cadastroGeral) {
        Boolean isencoes = cadastroGeralIsencaoRepository.findIsencaoByTipoCadastroAndCadastroGeral(tipoCadastro, cadastroGeral, Long.valueOf(LocalDate.now().getYear()));

        if (!isencoes) {
            throw new EloValidationException("Não é possível gerar certidão de isenção, não existe isençao vinculada a esse cadastro");
        }
    }

    public DocumentoDTO save(@Valid DocumentoGenericoDTO documentoGenericoDTO) {

        // Resolving the generation data first lets the person and registration paths share one
        // exemption check and one generation call.
        GeracaoDocumentoDTO geracaoDocumentoDTO = getGeracaoDocumentoDTO(documentoGenericoDTO, TipoDocumentoEnum.CERTIDAO_ISENCAO);

        // Type and number are read from the registration held inside the resolved
        // GeracaoDocumentoDTO, not from the raw request.
        validatePossuiIsencao(geracaoDocumentoDTO.getCadastroGeral().getTipoCadastro(), geracaoDocumentoDTO.getCadastroGeral().getCadastroGeral());

        Documento documento = geraDocumentoService.getDocumentoAndValida(geracaoDocumentoDTO);

        return DocumentoDTO.from(documentoService.save(documento, null));
    }

    // person or cadastroGeral
    private GeracaoDocumentoDTO getGeracaoDocumentoDTO(@Valid DocumentoGenericoDTO documentoGenericoDTO, TipoDocumentoEnum tipoDocumentoEnum) {

        // A true porCadastro selects lookup by registration id; otherwise the certificate is
        // generated from the person identified by codigoPessoa.
        if (documentoGenericoDTO.getPorCadastro()) {

            // The explicit null check reports a required-field error before findById is reached.
            if (Objects.isNull(documentoGenericoDTO.getIdCadastro())) {
                throw new EloValidationException("Cadastro Geral é obrigatório");
            }

            CadastroGeral cadastroGeral = cadastroGeralRepository.findById(documentoGenericoDTO.getIdCadastro()).orElseThrow(() ->
                    new EloValidationException(String.format("Cadastro Geral %d não encontrado", documentoGenericoDTO.getIdCadastro())));

            return GeracaoDocumentoDTO.from(documentoGenericoDTO, cadastroGeral, tipoDocumentoEnum);
        }

        // Same pattern for the person path: codigoPessoa must be present before the lookup.
        if (Objects.isNull(documentoGenericoDTO.getCodigoPessoa())) {
            throw new EloValidationException("Código da pessoa é obrigatório");
        }

        // An unknown person code becomes an EloValidationException naming that code.
        Pessoa pessoa = pessoaService.findById(documentoGenericoDTO.getCodigoPessoa()).orElseThrow(() ->
                new EloValidationException(String.format("Pessoa %d não encontrada", documentoGenericoDTO.getCodigoPessoa())));

        return GeracaoDocumentoDTO.from(documentoGenericoDTO, pessoa, tipoDocumentoEnum);
    }

    /**
     * Delegates with the exemption certificate type so DocumentoService returns its defaults.
     */
    public DocumentoGenericoDTO getInitialValues(DocumentoSearchInitialValuesDTO documentoSearchInitialValuesDTO) {
        return documentoService.getInitialValues(documentoSearchInitialValuesDTO, TipoDocumentoEnum.CERTIDAO_ISENCAO);
    }

    /**
     * Unlike save, no registration or person is reloaded here. The exemption check uses the
     * tipoCadastro, converted by TipoCadastro.fromValue, and the cadastroGeral number sent in the
     * DTO, before DocumentoService.editar runs.
     */
    public DocumentoDTO editar(Long id, @Valid DocumentoGenericoDTO dto) {

        validatePossuiIsencao(TipoCadastro.fromValue(dto.getTipoCadastro()), dto.getCadastroGeral());

        return documentoService.editar(id, dto);
    }

}
