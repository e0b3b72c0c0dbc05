package br.com.ralronex.soap.webservice.credisis;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.bind.annotation.XmlSeeAlso;

@WebService(targetNamespace = "http://credisis.com.br", name = "CredisisWebService")
@XmlSeeAlso({ObjectFactory.class})
@SOAPBinding(style = SOAPBinding.Style.RPC)
public interface CredisisWebService {

    // Result parts use an empty targetNamespace, so they are unqualified. buscarBoleto,
    // buscarBoletos, gerarBoleto and gerarBoletos all answer with the same BoletoResponse type.
    @WebResult(name = "boleto", targetNamespace = "", partName = "boleto")
    @WebMethod(action = "urn:CredisisBoletoInterface-CredisisWebService#buscarBoleto")
    public BoletoResponse buscarBoleto(
            @WebParam(partName = "boleto", name = "boleto")
                    BoletoRequest boleto
    );

    @WebResult(name = "boleto", targetNamespace = "", partName = "boleto")
    @WebMethod(action = "urn:CredisisBoletoInterface-CredisisWebService#buscarBoletos")
    public BoletoResponse buscarBoletos(
            @WebParam(partName = "boleto", name = "boleto")
                    BoletosRequest boleto
    );

    @WebResult(name = "boleto", targetNamespace = "", partName = "boleto")
    @WebMethod(action = "urn:CredisisBoletoInterface-CredisisWebService#alterarBoleto")
    public AlterarBoletoResponse alterarBoleto(
            @WebParam(partName = "boleto", name = "boleto")
                    AlterarBoletoRequest boleto
    );

    @WebResult(name = "boleto", targetNamespace = "", partName = "boleto")
    @WebMethod(action = "urn:CredisisBoletoInterface-CredisisWebService#gerarBoleto")
    public BoletoResponse gerarBoleto(
            @WebParam(partName = "boleto", name = "boleto")
                    TituloRequest boleto
    );

    // This is the only operation with two parts, with layout sent before boletos, and its result
    // part is named boletos rather than boleto.
    @WebResult(name = "boletos", targetNamespace = "", partName = "boletos")
    @WebMethod(action = "urn:CredisisBoletoInterface-CredisisWebService#gerarBoletos")
    public BoletoResponse gerarBoletos(
            @WebParam(partName = "layout", name = "layout")
                    String layout,
            @WebParam(partName = "boletos", name = "boletos")
                    TitulosRequest boletos
    );

    // This is the only operation whose result part is named retorno instead of boleto.
    @WebResult(name = "retorno", targetNamespace = "", partName = "retorno")
    @WebMethod(action = "urn:CredisisBoletoInterface-CredisisWebService#baixarBoleto")
    public BaixarBoletoResponse baixarBoleto(
            @WebParam(partName = "boleto", name = "boleto")
                    BaixarBoletoRequest boleto
    );
}
