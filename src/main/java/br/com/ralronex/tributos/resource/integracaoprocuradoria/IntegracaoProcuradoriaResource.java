/*
 * Provides read-only endpoints for the procuradoria system. These cover paged debt statements by
 * registration or by certidão, a paged list of registrations for a CPF/CNPJ, and the attachments
 * of registrations linked to a petition. Both debt endpoints end in the same atendimento service
 * call, but the certidão variant first resolves the certificate to its registration type and
 * number. It also writes the certificate's number and year into the filter. Query-string filters
 * and paging are bound into a DTO and a Pageable through @ParameterObject, and Lombok generates
 * the constructor for the four final service fields.
 */
package br.com.ralronex.tributos.resource.integracaoprocuradoria;

import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.dto.AnexoCadastroTributosDTO;
import br.com.ralronex.tributos.dto.ExtratoDebitoDTO;
import br.com.ralronex.tributos.dto.integracaoprocuradoria.FiltroExtratoDebitoProcuradoriaDTO;
import br.com.ralronex.tributos.dto.itbi.CadastroGeralCidadaoFiltroDTO;
import br.com.ralronex.tributos.dto.itbi.CadastroGeralCidadaoMobileDTO;
import br.com.ralronex.tributos.service.AtendimentoService;
import br.com.ralronex.tributos.service.DocumentoService;
import br.com.ralronex.tributos.service.documento.IntegracaoProcuradoriaAnexoService;
import br.com.ralronex.tributos.service.mobile.CadastroGeralCidadaoMobileService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springdoc.api.annotations.ParameterObject;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/integracaoprocuradoria")
@RequiredArgsConstructor
@Tag(
        name = "Integração com Procuradoria",
        description = "APIs de integração com o sistema da procuradoria"
)
public class IntegracaoProcuradoriaResource {

    private final CadastroGeralCidadaoMobileService cadastroGeralCidadaoMobileService;
    private final AtendimentoService atendimentoService;
    private final DocumentoService documentoService;
    private final IntegracaoProcuradoriaAnexoService integracaoProcuradoriaAnexoService;

    /**
     * This text is a compile-time constant because it is used as an annotation attribute value,
     * which Java requires to be constant.
     */
    private static final String TIPO_CADASTRO_DESCRICAO = "1 - Imobiliário / 2 - Mobiliário / 3 - Rural / 4 - Cemitério / 5 - Água Esgoto / 9 - Avulso";

    @Operation(summary = "Retorna uma lista de débitos por cadastro")
    @GetMapping(path = "/debitos/{tipoCadastro}/{cadastroGeral}")
    public ResponseEntity<Page<ExtratoDebitoDTO>> getDebitosExtrato(
            @io.swagger.v3.oas.annotations.Parameter(description = TIPO_CADASTRO_DESCRICAO)
            @PathVariable Long tipoCadastro,
            @io.swagger.v3.oas.annotations.Parameter(description = "Número do Cadastro")
            @PathVariable Long cadastroGeral,
            @ParameterObject FiltroExtratoDebitoProcuradoriaDTO filtroDTO,
            @ParameterObject Pageable pageable
    ) {
        // The service filter is built from the query-string filters plus the type and registration
        // number taken from the path.
        Page<ExtratoDebitoDTO> extratoDebitos = atendimentoService.findExtratoDebitos(filtroDTO.toFiltroExtratoDebitoDTO(tipoCadastro, cadastroGeral), pageable);
        return ResponseEntity.ok(extratoDebitos);
    }

    @Operation(summary = "Retorna uma lista de débitos por certidão")
    @GetMapping(path = "/debitos/certidao/{numeroCda}/{anoCda}")
    public ResponseEntity<Page<ExtratoDebitoDTO>> getDebitosExtratoByCertidao(
            @io.swagger.v3.oas.annotations.Parameter(description = "Número da Certidão")
            @PathVariable Long numeroCda,
            @io.swagger.v3.oas.annotations.Parameter(description = "Ano da Certidão")
            @PathVariable Long anoCda,
            @ParameterObject FiltroExtratoDebitoProcuradoriaDTO filtroDTO,
            @ParameterObject Pageable pageable
    ) {
        // The certificate is loaded first because its registration type and number are needed to
        // build the filter. The service takes the year before the number, which is the reverse of
        // the path order.
        Documento documento = documentoService.getCdaByExercicioDocumento(anoCda, numeroCda);
        // Setting the year and number here overwrites any values sent for them as query
        // parameters, so the path values always win.
        filtroDTO.setExercicioCda(anoCda.toString());
        filtroDTO.setNumeroCda(numeroCda.toString());

        // The registration type is turned into its numeric value, so the filter receives the same
        // Long pair that the first endpoint reads from its path.
        Page<ExtratoDebitoDTO> extratoDebitos = atendimentoService.findExtratoDebitos(
                filtroDTO.toFiltroExtratoDebitoDTO(documento.getTipoCadastro().getValue(), documento.getCadastroGeral().getCadastroGeral()),
                pageable
        );
        return ResponseEntity.ok(extratoDebitos);
    }

    @Operation(summary = "Retorna uma lista de cadastros")
    @GetMapping(path = "/cadastros/{cpfCnpj}")
    public ResponseEntity<Page<CadastroGeralCidadaoMobileDTO>> getCadastros(@PathVariable String cpfCnpj, @ParameterObject Pageable pageable) {
        // The CPF/CNPJ from the path is wrapped in a new filter DTO, and the page request is
        // passed on unchanged.
        return ResponseEntity.ok(cadastroGeralCidadaoMobileService.getCadastrosCidadao(new CadastroGeralCidadaoFiltroDTO(cpfCnpj),pageable));
    }

    @Operation(summary = "Retorna lista de anexos (matrícula e comunicado) dos cadastros vinculados à petição")
    @GetMapping(path = "/peticoes/{numero}/{exercicio}/anexos")
    public ResponseEntity<List<AnexoCadastroTributosDTO>> getAnexosCadastroPorPeticao(
            @io.swagger.v3.oas.annotations.Parameter(description = "Número da petição")
            @PathVariable Long numero,
            @io.swagger.v3.oas.annotations.Parameter(description = "Exercício da petição")
            @PathVariable Long exercicio) {
        // The petition number and exercício go to the attachment service in that order, and its
        // list is returned with status 200.
        return ResponseEntity.ok(integracaoProcuradoriaAnexoService.getAnexosCadastroPorPeticao(numero, exercicio));
    }

}
