/*
 * Generated-style Axis client for the four CRA operations. A static table of operation
 * descriptions is built once per class load. Each public method passes its index in that table and
 * its arguments to invoke. invoke checks that an endpoint is cached, gets a Call from createCall
 * carrying the stub's cached settings, sets SOAPAction, encoding and operation name, and then
 * turns the answer into a String.
 */
package br.com.ralronex.tributos.service.integracaoprotestocra.servercra;

/**
 * Apache Axis 1 stub of the CRA port (rpc/encoded SOAP 1.1). The operations take and return
 * strings; the operation namespace is the endpoint's host name without "www.", the same scheme
 * ServerCraLocator uses for the service name. User and password, when set, go as HTTP basic
 * authentication.
 */
public class ServerCraBindingStub extends org.apache.axis.client.Stub implements br.com.ralronex.tributos.service.integracaoprotestocra.servercra.ServerCraPortType {

    /**
     * Both the parameters and the return value of every operation are typed against this schema
     * namespace.
     */
    private static final java.lang.String XSD_NAMESPACE = "http://www.w3.org/2001/XMLSchema";

    static org.apache.axis.description.OperationDesc[] _operations;

    static {
        // The size must match the indices 0 to 3 that the public methods pass to invoke.
        _operations = new org.apache.axis.description.OperationDesc[4];
        _initOperationDesc1();
    }

    private static void _initOperationDesc1() {
        // The array position is the index the matching public method passes, and the parameter
        // names are sent in this order.
        _operations[0] = operation("Remessa", "user_arq", "user_dados");
        _operations[1] = operation("Confirmacao", "user_arq");
        _operations[2] = operation("Retorno", "user_arq");
        _operations[3] = operation("Consulta", "nosso_numero", "numero_titulo");
    }

    /**
     * An rpc/encoded operation whose parameters and return value are all xsd:string.
     */
    private static org.apache.axis.description.OperationDesc operation(java.lang.String name, java.lang.String... parameterNames) {
        org.apache.axis.description.OperationDesc oper = new org.apache.axis.description.OperationDesc();
        oper.setName(name);
        for (java.lang.String parameterName : parameterNames) {
            // The parameter names have no namespace, so they go unqualified. The two false flags
            // keep them in the body rather than in SOAP headers.
            org.apache.axis.description.ParameterDesc param = new org.apache.axis.description.ParameterDesc(
                    new javax.xml.namespace.QName("", parameterName), org.apache.axis.description.ParameterDesc.IN,
                    new javax.xml.namespace.QName(XSD_NAMESPACE, "string"), java.lang.String.class, false, false);
            oper.addParameter(param);
        }
        oper.setReturnType(new javax.xml.namespace.QName(XSD_NAMESPACE, "string"));
        oper.setReturnClass(java.lang.String.class);
        oper.setReturnQName(new javax.xml.namespace.QName("", "return"));
        oper.setStyle(org.apache.axis.constants.Style.RPC);
        oper.setUse(org.apache.axis.constants.Use.ENCODED);
        return oper;
    }

    public ServerCraBindingStub() throws org.apache.axis.AxisFault {
        // No endpoint is cached here, so invoke throws NoEndPointException until one is set.
        this(null);
    }

    public ServerCraBindingStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
        this(service);
        // The endpoint is set after this(service), because the chained constructor must come
        // first.
        super.cachedEndpoint = endpointURL;
    }

    public ServerCraBindingStub(javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
        if (service == null) {
            super.service = new org.apache.axis.client.Service();
        } else {
            super.service = service;
        }
        ((org.apache.axis.client.Service) super.service).setTypeMappingVersion("1.2");
    }

    /**
     * Each cached setting is copied only when it was set, so an unset one keeps the Call's
     * default.
     */
    protected org.apache.axis.client.Call createCall() throws java.rmi.RemoteException {
        try {
            org.apache.axis.client.Call _call = super._createCall();
            if (super.maintainSessionSet) {
                _call.setMaintainSession(super.maintainSession);
            }
            if (super.cachedUsername != null) {
                _call.setUsername(super.cachedUsername);
            }
            if (super.cachedPassword != null) {
                _call.setPassword(super.cachedPassword);
            }
            if (super.cachedEndpoint != null) {
                _call.setTargetEndpointAddress(super.cachedEndpoint);
            }
            if (super.cachedTimeout != null) {
                _call.setTimeout(super.cachedTimeout);
            }
            if (super.cachedPortName != null) {
                _call.setPortName(super.cachedPortName);
            }
            java.util.Enumeration keys = super.cachedProperties.keys();
            while (keys.hasMoreElements()) {
                // A property key that is not a String throws ClassCastException, which the catch
                // wraps in an AxisFault.
                java.lang.String key = (java.lang.String) keys.nextElement();
                _call.setProperty(key, super.cachedProperties.get(key));
            }
            return _call;
        } catch (java.lang.Throwable _t) {
            throw new org.apache.axis.AxisFault("Failure trying to get the Call object", _t);
        }
    }

    /**
     * The host of the endpoint without scheme, "www." and path, e.g. "https://www.cra.example/ws/server.php"
     * gives "cra.example".
     */
    private java.lang.String getOperationNamespace() {
        return super.cachedEndpoint.toString().replaceAll("http(s)?://|www\\.|/.*", "");
    }

    /**
     * Runs one operation against the cached endpoint and returns its string answer.
     */
    private java.lang.String invoke(int operationIndex, java.lang.Object[] arguments) throws java.rmi.RemoteException {
        if (super.cachedEndpoint == null) {
            // This check must come before getOperationNamespace, which would throw
            // NullPointerException on a null endpoint.
            throw new org.apache.axis.NoEndPointException();
        }
        org.apache.axis.description.OperationDesc operation = _operations[operationIndex];
        org.apache.axis.client.Call _call = createCall();
        _call.setOperation(operation);
        _call.setUseSOAPAction(true);
        _call.setSOAPActionURI(super.cachedEndpoint.toString() + "/" + operation.getName());
        _call.setEncodingStyle(org.apache.axis.Constants.URI_SOAP11_ENC);
        // Without type attributes or multi-ref elements, each string goes inline as plain element
        // text.
        _call.setProperty(org.apache.axis.client.Call.SEND_TYPE_ATTR, Boolean.FALSE);
        _call.setProperty(org.apache.axis.AxisEngine.PROP_DOMULTIREFS, Boolean.FALSE);
        _call.setSOAPVersion(org.apache.axis.soap.SOAPConstants.SOAP11_CONSTANTS);
        // The QName is built again on each call because the endpoint can change between calls; for
        // example, {cra.example}Consulta.
        _call.setOperationName(new javax.xml.namespace.QName(getOperationNamespace(), operation.getName()));

        setRequestHeaders(_call);
        setAttachments(_call);
        java.lang.Object _resp = _call.invoke(arguments);

        // Axis can hand back a RemoteException as the result object instead of throwing it, so it
        // is rethrown here.
        if (_resp instanceof java.rmi.RemoteException) {
            throw (java.rmi.RemoteException) _resp;
        }
        extractAttachments(_call);
        try {
            return (java.lang.String) _resp;
        } catch (java.lang.Exception _exception) {
            // Reached only when the cast fails; a null answer passes the cast and is returned as
            // null.
            return (java.lang.String) org.apache.axis.utils.JavaUtils.convert(_resp, java.lang.String.class);
        }
    }

    public java.lang.String remessa(java.lang.String userArq, java.lang.String userDados) throws java.rmi.RemoteException {
        // Index 0 is Remessa, and the array order must follow its parameters, user_arq then
        // user_dados.
        return invoke(0, new java.lang.Object[] {userArq, userDados});
    }

    public java.lang.String confirmacao(java.lang.String userArq) throws java.rmi.RemoteException {
        return invoke(1, new java.lang.Object[] {userArq});
    }

    public java.lang.String retorno(java.lang.String userArq) throws java.rmi.RemoteException {
        return invoke(2, new java.lang.Object[] {userArq});
    }

    public java.lang.String consulta(java.lang.String nossoNumero, java.lang.String numeroTitulo) throws java.rmi.RemoteException {
        // Index 3 is Consulta, with nosso_numero first and numero_titulo second.
        return invoke(3, new java.lang.Object[] {nossoNumero, numeroTitulo});
    }
}
