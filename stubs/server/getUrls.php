{"resource_url":"http://127.0.0.1:8001/63001","login_url":"http://127.0.0.1:8000/index.html"}
